/*
 * A single static check; the short-circuit && keeps isCanceled from ever being called on null.
 */
package signin;

import android.os.CancellationSignal;

public final class CancellationChecks {
    // A request without a signal can't be cancelled.
    public static boolean isCancelled(CancellationSignal cancellationSignal) {
        return cancellationSignal != null && cancellationSignal.isCanceled();
    }
}
