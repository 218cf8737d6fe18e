// Stands in for the Firebase Realtime Database SDK's DataSnapshot.
package database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataSnapshot {
    private final DatabaseReference ref;
    // The stored node: a map of children, a leaf value, or null.
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (this.node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) this.node).entrySet()) children.add(new DataSnapshot(this.ref.child((String) entry.getKey()), entry.getValue()));
        }
        return children;
    }

    public String getKey() {
        return this.ref.getKey();
    }

    public Object getValue() {
        return export(this.node);
    }

    public DatabaseReference getRef() {
        return this.ref;
    }

    // Maps come back as HashMaps, or as an ArrayList when all keys are integers 0..max and
    // max < 2 * count (the SDK's array rule; missing indices are null).
    private static Object export(Object node) {
        if (!(node instanceof Map)) return node;
        HashMap<String, Object> map = new HashMap<>();
        int max = 0;
        boolean array = true;
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), export(entry.getValue()));
            Integer index = DatabaseInstance.index((String) entry.getKey());
            if (index == null || index < 0) array = false;
            else max = Math.max(max, index);
        }
        if (!array || max >= 2 * map.size()) return map;
        List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
        for (Map.Entry<String, Object> entry : map.entrySet()) list.set(Integer.parseInt(entry.getKey()), entry.getValue());
        return list;
    }
}
