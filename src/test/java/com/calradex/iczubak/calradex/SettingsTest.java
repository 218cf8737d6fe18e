/*
 * Checks that the settings activity's preference fragment, found in the content view, offers
 * exactly nine preferences. It also checks that setting the activity up writes a default value for
 * each of those nine keys into the default shared preferences.
 */
package com.calradex.iczubak.calradex;

import static org.junit.Assert.*;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void screenListsTheNinePreferencesAndStoresTheirDefaults() {
        Settings activity = Robolectric.buildActivity(Settings.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // A sorted set makes the comparison independent of screen order, but it also collapses
        // duplicate keys, which the adapter count below still catches.
        TreeSet<String> keys = new TreeSet<>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            keys.add(screen.getPreference(i).getKey());
        }
        TreeSet<String> expected = new TreeSet<>(Arrays.asList("pref_Pacific", "pref_autoSubmit", "pref_countDown",
                "pref_autoReload", "pref_autoAcquire", "pref_dingAvail", "pref_dingAET", "pref_reloadInterval", "pref_continuous"));
        assertEquals(expected, keys);
        assertEquals(9, fragment.getListView().getAdapter().getItemCount());
        // Every key must already be stored right after setup, so each of the nine preferences
        // needs a default value.
        assertEquals(expected, new TreeSet<>(PreferenceManager.getDefaultSharedPreferences(activity).getAll().keySet()));
    }
}
