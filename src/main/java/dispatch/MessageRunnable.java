/*
 * Carries one BackgroundTask and its result to the main thread. There, run passes the task itself
 * to work.onResult, so the work can check task.failed.
 */
package dispatch;

import task.BackgroundTask;

/**
 * Posted to the main thread; hands a BackgroundTask's result over to its work. kind 19, the only
 * one used, is a task's result.
 */
public final class MessageRunnable implements Runnable {
    public final BackgroundTask task;
    public final Object result;

    public MessageRunnable(int kind, BackgroundTask task, Object result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        this.task.work.onResult(this.task, this.result);
    }
}
