// Stands in for Firebase Auth's UserInfo of the signed-in user.
package session;

public final class UserProfile {
    public final String uid;
    public final String email;
    public final String displayName;

    public UserProfile(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }
}
