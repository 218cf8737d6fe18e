/*
 * Edits one MutablePreferences in place. findKey scans every entry for a string set holding a
 * value, removeValue rewrites that set without the value, and cleanUp drops every set-valued
 * entry.
 */
package tracking;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Recorded values are kept in string sets, one per key; countKey counts the values recorded since
 * the last clean-up and lastValueKey holds the last one.
 */
public final class RecordStore {
    public static final Preferences.Key countKey = PreferencesKeys.longKey("record_count");
    public static final Preferences.Key lastValueKey = PreferencesKeys.stringKey("record_last_value");

    // The key of the set holding value, or null when no set holds it.
    public Preferences.Key findKey(MutablePreferences preferences, String value) {
        for (Map.Entry<Preferences.Key<?>, Object> entry : preferences.asMap().entrySet()) {
            // Only Set values are searched. If several sets hold the value, the first one met in
            // the map's iteration wins, and removeValue takes the value out of that set alone.
            if (entry.getValue() instanceof Set && ((Set<?>) entry.getValue()).contains(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void removeValue(MutablePreferences preferences, String value) {
        Preferences.Key key = findKey(preferences, value);
        if (key != null) {
            // The stored set is copied and the new set is written back with set, so the stored set
            // is never changed in place.
            HashSet<Object> set = new HashSet<>((Set<?>) preferences.get(key));
            set.remove(value);
            preferences.set(key, set);
        }
    }

    // Removes every set of recorded values and returns the count left: none.
    public long cleanUp(MutablePreferences preferences) {
        // Keys are copied into a list first, so the removals don't alter the map being iterated.
        // countKey and lastValueKey hold a long and a string, not sets, so they survive; this
        // method does not reset the count itself.
        for (Preferences.Key<?> key : new ArrayList<>(preferences.asMap().keySet())) {
            if (preferences.get(key) instanceof Set) {
                preferences.remove(key);
            }
        }
        return 0L;
    }
}
