/*
 * Answers the Credential Manager request. onResult pulls the Google ID token out of the returned
 * credential and exchanges it for a Firebase sign-in; onError only logs.
 */
package app.web;

import android.util.Log;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.calradex.iczubak.calradex.MainActivity;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * Signs in to Firebase with the Google ID token of the credential; DatabaseInitListener opens the
 * database once that completes. On an error the app stays signed out.
 */
public final class SignInCallback implements CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
    public final MainActivity activity;

    public SignInCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(GetCredentialResponse response) {
        String idToken = GoogleIdTokenCredential.createFrom(response.getCredential().getData()).getIdToken();
        // A null access token is enough for an ID-token exchange. Passing the activity scopes the
        // listener to it, so the completion is dropped once the activity has stopped.
        this.activity.firebaseAuth.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null))
                .addOnCompleteListener(this.activity, this.activity.dbInitListener);
    }

    @Override
    public void onError(GetCredentialException e) {
        // Logging under the tag CalraDex is the only reaction; no retry or message follows.
        Log.w("CalraDex", "Sign-in failed", e);
    }
}
