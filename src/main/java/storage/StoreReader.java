/*
 * Returns the stored value, or defaultValue when the key is absent. A preference value is never
 * stored as null, so null here means absent.
 */
package storage;

import androidx.datastore.preferences.core.Preferences;

public final class StoreReader {
    public static Object getOrDefault(Preferences preferences, Preferences.Key key, Object defaultValue) {
        Object value = preferences.get(key);
        return value != null ? value : defaultValue;
    }
}
