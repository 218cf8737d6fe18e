// Stands in for the Firebase Realtime Database SDK's ServerValue.
package database;

public final class ServerValue {
    // An update value that adds delta to the number stored at its path (0 when absent).
    public static Object increment(long delta) {
        return new Increment(delta);
    }

    static final class Increment {
        final long delta;

        Increment(long delta) {
            this.delta = delta;
        }
    }
}
