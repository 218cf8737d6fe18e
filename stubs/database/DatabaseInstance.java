// Stands in for the Firebase Realtime Database SDK's FirebaseDatabase: an in-memory tree, listeners told on the main thread.
package database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;

public final class DatabaseInstance {
    // Children in the SDK's order: integer keys by value first, then the other keys as strings.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = index(a), y = index(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    // Nodes are TreeMaps (never empty) or leaves (String, Long, Double, Boolean); a write copies the
    // nodes on its path, so a tree once read never changes.
    private Object root;

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    static Integer index(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }

    static Object read(Object node, String path) {
        for (String key : keys(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    synchronized Object read(String path) {
        return read(this.root, path);
    }

    synchronized void listen(DatabaseReference ref, DatabaseListener listener, boolean child) {
        Registration registration = new Registration(ref, listener, child);
        this.registrations.add(registration);
        // Only value listeners get an initial snapshot here. The Firebase SDK also calls a child
        // listener's onChildAdded once for each existing child when the listener is attached. This
        // stub never does that, so a child listener hears only about later writes.
        if (!child) post(registration, listener, new DataSnapshot(ref, read(this.root, ref.path)));
    }

    synchronized void unlisten(String path, DatabaseListener listener) {
        this.registrations.removeIf(r -> r.listener == listener && r.ref.path.equals(path));
    }

    // Applies each path's value in turn, then tells the listeners whose node changed.
    synchronized void write(Map<String, Object> writes) {
        Object before = this.root;
        for (Map.Entry<String, Object> write : writes.entrySet()) {
            Object value = write.getValue() instanceof ServerValue.Increment
                    ? increment(read(this.root, write.getKey()), ((ServerValue.Increment) write.getValue()).delta)
                    : convert(write.getValue());
            this.root = put(this.root, keys(write.getKey()), 0, value);
        }
        for (Registration r : this.registrations) {
            Object old = read(before, r.ref.path), now = read(this.root, r.ref.path);
            if (Objects.equals(old, now)) continue;
            if (!r.child) {
                post(r, r.listener, new DataSnapshot(r.ref, now));
                continue;
            }
            Map<?, ?> oldChildren = old instanceof Map ? (Map<?, ?>) old : Collections.emptyMap();
            Map<?, ?> children = now instanceof Map ? (Map<?, ?>) now : Collections.emptyMap();
            TreeSet<String> changed = new TreeSet<>(KEY_ORDER);
            for (Object key : oldChildren.keySet()) changed.add((String) key);
            for (Object key : children.keySet()) changed.add((String) key);
            for (String key : changed) {
                Object was = oldChildren.get(key), is = children.get(key);
                // A removed child is told with its last value, as the SDK's onChildRemoved is.
                if (!Objects.equals(was, is)) post(r, r.listener, new DataSnapshot(r.ref.child(key), is != null ? is : was));
            }
        }
    }

    // Tells the listener on the main thread, unless its registration was removed by then.
    void post(Registration registration, DatabaseListener listener, DataSnapshot snapshot) {
        this.handler.post(() -> {
            synchronized (this) {
                if (registration != null && !this.registrations.contains(registration)) return;
            }
            listener.onData(snapshot);
        });
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) map.putAll((Map<String, Object>) node);
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) map.remove(keys[i]);
        else map.put(keys[i], child);
        return map.isEmpty() ? null : map;
    }

    private static Object increment(Object current, long delta) {
        if (current instanceof Double) return (Double) current + delta;
        return (current instanceof Long ? (Long) current : 0L) + delta;
    }

    private static Object convert(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, ((JSONObject) value).opt(key));
            }
            value = map;
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = convert(entry.getValue());
                if (child != null) map.put(String.valueOf(entry.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Integer) return ((Integer) value).longValue();
        return value == JSONObject.NULL ? null : value;
    }

    static final class Registration {
        final DatabaseReference ref;
        final DatabaseListener listener;
        final boolean child;

        Registration(DatabaseReference ref, DatabaseListener listener, boolean child) {
            this.ref = ref;
            this.listener = listener;
            this.child = child;
        }
    }
}
