/*
 * Adds the two extras to the caller's intent in place. A ResultReceiver is Parcelable, so it
 * travels inside the intent.
 */
package intents;

import android.content.Intent;
import android.os.ResultReceiver;

public final class ReceiverIntents {
    // The extras HiddenActivity reads: the request type and the receiver it reports to.
    public static void attach(ResultReceiver resultReceiver, Intent intent, String type) {
        intent.putExtra("TYPE", type);
        intent.putExtra("RESULT_RECEIVER", resultReceiver);
    }
}
