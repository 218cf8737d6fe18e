/*
 * Wraps one unit of background work. Its future runs the work off the main thread through
 * ThreadedCallable, which records started and failed flags. postResult then hands the outcome to
 * the main thread through a shared handler.
 */
package task;

import dispatch.MessageRunnable;
import work.BackgroundWork;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BackgroundTask implements Runnable {
    /**
     * One handler serves all tasks; it is created lazily under the class lock on the first
     * postResult.
     */
    public static Handler handler;
    public final BackgroundWork work;
    public volatile int state;
    public final AtomicBoolean failed;
    public final AtomicBoolean started;
    public final TaskFuture worker;

    public BackgroundTask(BackgroundWork work) {
        this.work = work;
        this.state = 1;
        this.failed = new AtomicBoolean();
        this.started = new AtomicBoolean();
        this.worker = new TaskFuture(this, new ThreadedCallable(this));
    }

    // Hands the result over to the main thread.
    public final void postResult(Object result) {
        Handler toUse;
        synchronized (BackgroundTask.class) {
            if(handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            toUse = handler;
        }
        // The result is wrapped together with this task in a message runnable, so delivery runs on
        // the main looper whichever thread called.
        toUse.post(new MessageRunnable(19, this, result));
    }

    @Override
    public final void run() {
        this.work.executePending();
    }
}
