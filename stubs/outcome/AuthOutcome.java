// Stands in for Firebase Auth's AuthResult.
package outcome;

import session.UserSession;

public final class AuthOutcome {
    private final UserSession user;

    public AuthOutcome(UserSession user) {
        this.user = user;
    }

    public UserSession getUser() {
        return this.user;
    }
}
