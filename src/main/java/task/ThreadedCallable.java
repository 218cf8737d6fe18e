/*
 * Callable run by a task's future. It flags the start, lowers the thread's priority, runs the
 * work, and always posts a result back to its owner.
 */
package task;

import android.os.Binder;

import java.util.concurrent.Callable;

public final class ThreadedCallable implements Callable {
    public final BackgroundTask owner;

    public ThreadedCallable(BackgroundTask backgroundTask) {
        this.owner = backgroundTask;
    }

    @Override
    public final Object call() {
        this.owner.started.set(true);
        try {
            // 10 = background thread priority
            android.os.Process.setThreadPriority(10);
            this.owner.work.runInBackground();
            Binder.flushPendingCommands();
            return null;
        } catch(Throwable th) {
            // failed is set before rethrowing, so it is already true when the finally block posts
            // the null result.
            this.owner.failed.set(true);
            throw th;
        } finally {
            // Runs on success and on failure alike, so the main thread gets a null result either
            // way.
            this.owner.postResult(null);
        }
    }
}
