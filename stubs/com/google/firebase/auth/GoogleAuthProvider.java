// Stands in for Firebase Auth's GoogleAuthProvider.
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    /**
     * The access token is dropped here, unlike Firebase's GoogleAuthProvider, whose credential
     * keeps both tokens.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
