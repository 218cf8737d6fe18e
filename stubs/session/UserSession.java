// Stands in for Firebase Auth's FirebaseUser.
package session;

public final class UserSession {
    public final UserProfile profile;

    public UserSession(UserProfile profile) {
        this.profile = profile;
    }
}
