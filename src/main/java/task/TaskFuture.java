/*
 * Wraps the ThreadedCallable so the owning BackgroundTask always gets a result. done runs on every
 * completion, normal or cancelled, and posts only when the callable never began.
 */
package task;

import java.util.concurrent.FutureTask;

/**
 * The worker: runs the ThreadedCallable on whichever pooled thread executes it.
 */
public final class TaskFuture extends FutureTask<Object> {
    public final BackgroundTask owner;

    public TaskFuture(BackgroundTask owner, ThreadedCallable callable) {
        super(callable);
        this.owner = owner;
    }

    // A started callable posts its result itself; one cancelled before it started never ran, so
    // its null result is posted here, as a failure.
    @Override
    protected void done() {
        if (!this.owner.started.get()) {
            this.owner.failed.set(true);
            this.owner.postResult(null);
        }
    }
}
