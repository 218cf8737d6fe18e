/*
 * Finishes a credential clear. On success it erases the stored auth state and starts sign-in
 * again. On error it just reloads the stats.
 */
package app.web;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.ClearCredentialException;
import com.google.android.gms.common.internal.Preconditions;
import database.DataSnapshot;
import database.DatabaseFailure;
import database.DatabaseListener;
import session.UserSession;
import storage.AuthStorage;

import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.calradex.iczubak.calradex.MainActivity;

/**
 * Only onError and onResult act; data and cancellation events are ignored.
 */
public final class SignOutCallback implements DatabaseListener, CredentialManagerCallback<Void, ClearCredentialException> {
    public final MainActivity activity;

    public SignOutCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(ClearCredentialException e) {
        this.activity.loadStats();
    }

    @Override
    public void onData(DataSnapshot snapshot) {
    }

    @Override
    public void onCancelled(DatabaseFailure databaseFailure) {
    }

    // Clears the stored user and token, then reports the sign-out.
    @Override
    public void onResult(Void status) {
        FirebaseAuth firebaseAuth = this.activity.firebaseAuth;
        AuthStorage storage = firebaseAuth.storage;
        // Without auth storage this throws before anything is cleared.
        Preconditions.checkNotNull(storage);
        UserSession userSession = firebaseAuth.currentUser;
        // The token key includes the uid, so it is removed while the session is still at hand,
        // before currentUser is cleared. With no session, only the stored user entry below is
        // removed.
        if (userSession != null) {
            ((SharedPreferences) storage.preferences).edit().remove("com.google.firebase.auth.GET_TOKEN_RESPONSE." + userSession.profile.uid).apply();
            firebaseAuth.currentUser = null;
        }
        ((SharedPreferences) storage.preferences).edit().remove("com.google.firebase.auth.FIREBASE_USER").apply();
        this.activity.currentUser = null;
        // The activity's user is nulled before signIn starts a new sign-in.
        this.activity.signIn();
    }
}
