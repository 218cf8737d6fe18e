// Stands in for the Firebase Realtime Database SDK's FirebaseDatabaseComponent: one database per URL.
package database;

import java.util.HashMap;
import java.util.Map;

public final class DatabaseComponent {
    private final Map<String, DatabaseInstance> instances = new HashMap<>();

    public synchronized DatabaseInstance get(String repoInfo) {
        return this.instances.computeIfAbsent(repoInfo, url -> new DatabaseInstance());
    }
}
