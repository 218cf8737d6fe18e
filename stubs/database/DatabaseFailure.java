// Stands in for the Firebase Realtime Database SDK's DatabaseError.
package database;

public final class DatabaseFailure {
    private final String message;

    public DatabaseFailure(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}
