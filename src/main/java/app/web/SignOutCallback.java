package app.web;

import callbacks.CompletionCallback;
import checks.Checks;
import database.DatabaseFailure;
import database.DatabaseListener;
import errors.AuthException;
import outcome.AuthOutcome;
import session.RefreshScheduler;
import session.TokenRefresher;
import session.UserSession;
import storage.AuthStorage;

import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.calradex.iczubak.calradex.MainActivity;

/**
 * Only onFailure and onResult act; data and cancellation events are ignored.
 */
public final class SignOutCallback implements DatabaseListener, CompletionCallback {
    public final MainActivity activity;

    public SignOutCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(AuthException authException) {
        this.activity.requestSignIn();
    }

    @Override
    public void onData(Object authResult) {
        AuthOutcome auth = (AuthOutcome)authResult;
    }

    @Override
    public void onCancelled(DatabaseFailure databaseFailure) {
    }

    // Clears the stored user and token, then reports the sign-out.
    @Override
    public void onResult(Object status) {
        Void voidStatus = (Void)status;
        FirebaseAuth firebaseAuth = this.activity.firebaseAuth;
        AuthStorage storage = firebaseAuth.n;
        Checks.checkNotNull(storage);
        UserSession userSession = firebaseAuth.f;
        // The uid is read for the token key before the session field is cleared.
        if (userSession != null) {
            ((SharedPreferences) storage.preferences).edit().remove("com.google.firebase.auth.GET_TOKEN_RESPONSE." + userSession.profile.uid).apply();
            firebaseAuth.f = null;
        }
        ((SharedPreferences) storage.preferences).edit().remove("com.google.firebase.auth.FIREBASE_USER").apply();
        FirebaseAuth.h(firebaseAuth, null);
        FirebaseAuth.e(firebaseAuth, null);
        TokenRefresher refresher = firebaseAuth.q;
        // Cancels a pending token refresh so it doesn't run after sign-out.
        if (refresher != null) {
            RefreshScheduler scheduler = refresher.scheduler;
            scheduler.handler.removeCallbacks(scheduler.refreshTask);
        }
        // The activity hears of the sign-out only after stored auth state is removed.
        this.activity.currentUser = null;
        this.activity.onSignedOut();
    }
}
