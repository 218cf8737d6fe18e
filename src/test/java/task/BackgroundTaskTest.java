/*
 * Checks that BackgroundTask runs its work on a pool thread and hands the result to onResult on
 * the main thread, with failed set when the work throws. The run helper wires executePending to a
 * single-thread pool and drains that pool. It then idles the main looper so the delivery posted
 * there runs before the asserts.
 */
package task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import work.BackgroundWork;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
    private final ExecutorService pool = Executors.newSingleThreadExecutor();
    private BackgroundTask task;
    private Thread ranOn, deliveredOn;
    /**
     * Starts non-null, so the null check after delivery proves that onResult ran and delivered
     * null.
     */
    private Object result = "none";
    private boolean failed;

    private void run(boolean fail) throws InterruptedException {
        task = new BackgroundTask(new BackgroundWork() {
            public void runInBackground() {
                ranOn = Thread.currentThread();
                if (fail) throw new IllegalStateException();
            }
            public void executePending() { pool.execute(task.worker); }
            public void onResult(BackgroundTask t, Object r) {
                deliveredOn = Thread.currentThread();
                result = r;
                // Read inside the callback, so it holds the failed flag as it was at delivery.
                failed = t.failed.get();
            }
        });
        task.run();
        // Shutdown comes only after task.run because a pool that is already shut down rejects
        // execute; awaitTermination then fails the test if the worker takes more than 5 seconds.
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), deliveredOn);
        assertNull(result);
    }

    @Test
    public void runsPooledAndDeliversOnTheMainThread() throws InterruptedException {
        run(false);
        assertNotSame(Looper.getMainLooper().getThread(), ranOn);
        assertFalse(failed);
    }

    @Test
    public void aFailureDeliversNullWithFailedSet() throws InterruptedException {
        run(true);
        assertTrue(failed);
    }
}
