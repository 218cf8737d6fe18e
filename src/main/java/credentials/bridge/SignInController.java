/*
 * Pairs the two objects the sign-in flow needs, fixed at construction. Neither is checked for
 * null.
 */
package credentials.bridge;

import android.content.Context;
import android.os.ResultReceiver;

/**
 * The sign-in flow's context, which starts HiddenActivity, and the receiver HiddenActivity reports
 * its result to.
 */
public final class SignInController {
    public final Context context;
    public final ResultReceiver resultReceiver;

    public SignInController(Context context, ResultReceiver resultReceiver) {
        this.context = context;
        this.resultReceiver = resultReceiver;
    }
}
