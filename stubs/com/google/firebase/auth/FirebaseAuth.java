// Stands in for Firebase Auth: signs in locally from a Google ID token's claims; nothing reaches the network.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import outcome.AuthOutcome;
import session.UserProfile;
import session.UserSession;
import storage.AuthStorage;

public final class FirebaseAuth {
    private static FirebaseAuth instance;
    private final FirebaseApp app;
    public UserSession currentUser;
    public AuthStorage storage;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
        this.storage = new AuthStorage(app.getApplicationContext());
        String user = this.storage.preferences.getString("com.google.firebase.auth.FIREBASE_USER", null);
        try {
            this.currentUser = user == null ? null : session(user);
        } catch (JSONException e) {
        }
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseAuth(app);
        return instance;
    }

    // The user is the ID token's claims: "sub" is the uid; the claims are stored as the user.
    public Task<AuthOutcome> signInWithCredential(AuthCredential credential) {
        try {
            // Unlike Firebase Auth, which sends the credential to its servers to be checked, this
            // stub only base64-decodes the token's middle part and takes its claims as the user,
            // verifying nothing.
            String claims = new String(Base64.decode(credential.idToken.split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
            UserSession user = session(claims);
            this.storage.preferences.edit().putString("com.google.firebase.auth.FIREBASE_USER", claims)
                    .putString("com.google.firebase.auth.GET_TOKEN_RESPONSE." + user.profile.uid, credential.idToken).apply();
            this.currentUser = user;
            return Tasks.forResult(new AuthOutcome(user));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static UserSession session(String claims) throws JSONException {
        JSONObject json = new JSONObject(claims);
        return new UserSession(new UserProfile(json.getString("sub"), json.optString("email", null), json.optString("name", null)));
    }
}
