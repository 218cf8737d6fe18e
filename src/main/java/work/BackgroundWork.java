package work;

import task.BackgroundTask;

/**
 * The work a BackgroundTask runs.
 */
public abstract class BackgroundWork {
    // Runs on the pooled thread that executes the task's worker.
    public abstract void runInBackground();

    // The pending step, run on the thread that runs the BackgroundTask.
    public abstract void executePending();

    // Receives the task's result on the main thread; task.failed tells a failure apart.
    public abstract void onResult(BackgroundTask task, Object result);
}
