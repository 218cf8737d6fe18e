// Stands in for the Firebase Realtime Database SDK's DatabaseReference.
package database;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DatabaseReference {
    final DatabaseInstance database;
    // Keys joined by single "/", without leading or trailing "/"; "" is the root.
    final String path;

    DatabaseReference(DatabaseInstance database, String path) {
        this.database = database;
        // Unlike the SDK, no check rejects keys containing characters such as . # $ [ ].
        this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(this.database, this.path + "/" + path);
    }

    public String getKey() {
        return this.path.isEmpty() ? null : this.path.substring(this.path.lastIndexOf('/') + 1);
    }

    public void addValueListener(DatabaseListener l) {
        this.database.listen(this, l, false);
    }

    public void addChildListener(DatabaseListener l) {
        this.database.listen(this, l, true);
    }

    public void readOnce(DatabaseListener l) {
        this.database.post(null, l, new DataSnapshot(this, this.database.read(this.path)));
    }

    public void removeListener(DatabaseListener l) {
        this.database.unlisten(this.path, l);
    }

    /**
     * Returns nothing, where the SDK's setValue returns a Task.
     */
    public void setValue(Object value) {
        this.database.write(Collections.singletonMap(this.path, value));
    }

    public void updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) writes.put(child(entry.getKey()).path, entry.getValue());
        this.database.write(writes);
    }
}
