/*
 * Shows the app's preferences by replacing the activity's content area with a
 * PreferenceFragmentCompat, and always reports RESULT_OK to the caller. The fragment inflates
 * R.xml.preferences through its own preference manager. When rootKey is given it narrows to the
 * nested screen with that key, and it installs the resulting screen only if it differs from the
 * current one.
 */
package com.calradex.iczubak.calradex;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import androidx.appcompat.app.AppCompatActivity;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceFragmentCompat;

public class Settings extends AppCompatActivity
{
	public static class SettingsFragment extends PreferenceFragmentCompat {
		@Override
		public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
		{
			Preference preferenceScreen;
			PreferenceManager preferenceManager = getPreferenceManager();
			// The manager is created in the fragment's own onCreate, so this method fails if it is
			// called before that.
			if (preferenceManager == null)
			{
				throw new RuntimeException("This should be called after super.onCreate.");
			}
			Context context = requireContext();
			// While noCommit is set, writes made during inflation are held in the editor and
			// flushed by a single apply(). inflateFromResource sets and clears the flag itself.
			preferenceScreen = preferenceManager.inflateFromResource(context, R.xml.preferences, null);

			Preference screen = preferenceScreen;
			if (rootKey != null)
			{
				Preference root = ((PreferenceScreen) preferenceScreen).findPreference(rootKey);
				// A missing key also lands here, because a null result is not an instance of
				// PreferenceScreen.
				if (!(root instanceof PreferenceScreen))
				{
					throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
				}

				screen = root;
			}

			PreferenceScreen newScreen = (PreferenceScreen) screen;
			PreferenceGroup oldScreen = preferenceManager.getPreferenceScreen();
			if (newScreen != oldScreen)
			{
				setPreferenceScreen(newScreen);
			}

		}
	}
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set up front, so the caller receives RESULT_OK however the activity is later closed.
		setResult(RESULT_OK);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace drops any fragment already in the content area. After recreation, the restored
		// fragment is swapped for a fresh one instead of being stacked beneath it.
		transaction.replace(android.R.id.content, new SettingsFragment());
		transaction.commit();
	}
}
