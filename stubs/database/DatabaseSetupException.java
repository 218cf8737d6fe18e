// Stands in for the Firebase Realtime Database SDK's DatabaseException.
package database;

public class DatabaseSetupException extends RuntimeException {
    public DatabaseSetupException(String message) {
        super(message);
    }
}
