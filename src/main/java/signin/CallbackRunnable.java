/*
 * Wraps a failure report as a Runnable so it can be posted. run always hands the callback the same
 * GetCredentialUnknownException, whose message says the sign-in activity could not start.
 */
package signin;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.GetCredentialUnknownException;

/**
 * Reports a failed sign-in through the callback. kind names the failure; 8, the only one used, is
 * "could not start the sign-in activity".
 */
public final class CallbackRunnable implements Runnable {
    public final CredentialManagerCallback callback;

    public CallbackRunnable(CredentialManagerCallback callback, int kind) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.onError(new GetCredentialUnknownException("Could not start the sign-in activity"));
    }
}
