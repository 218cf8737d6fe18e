package com.calradex.iczubak.calradex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.F;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import activity.BaseActivity;

import prefui.PreferenceNames;
import prefui.PrefsFragment;
import prefui.PrefsInflater;

public class Settings extends BaseActivity
{
	public static class SettingsFragment extends PrefsFragment {
		@Override
		public final void onCreatePreferences(String rootKey)
		{
			Preference preferenceScreen;
			PreferenceNames preferenceManager = this.preferenceManager;
			if (preferenceManager == null)
			{
				// preferenceManager is created by the base class's onCreate, so inflating earlier
				// has nothing to bind to.
				throw new RuntimeException("This should be called after super.onCreate.");
			}
			Context context = N();
			// While noCommit is set, writes made during inflation are held in the editor and
			// flushed by the single apply() below. The flag must be cleared afterwards.
			preferenceManager.noCommit = true;
			PrefsInflater inflater = new PrefsInflater(context, preferenceManager);
			XmlResourceParser parser = context.getResources().getXml(R.xml.preferences);
			try
			{
				preferenceScreen = inflater.inflate(parser);
			} finally
			{parser.close();
			}

			((PreferenceScreen) preferenceScreen).x(preferenceManager);
			SharedPreferences.Editor editor = preferenceManager.editor;
			if (editor != null)
			{
				editor.apply();
			}

			preferenceManager.noCommit = false;
			Preference screen = preferenceScreen;
			// rootKey picks a nested screen to show instead of the whole tree. It must name a
			// PreferenceScreen, or IllegalArgumentException is thrown.
			if (rootKey != null)
			{
				Preference root = ((PreferenceScreen) preferenceScreen).K(rootKey);
				if (!(root instanceof PreferenceScreen))
				{
					throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
				}

				screen = root;
			}

			PreferenceScreen newScreen = (PreferenceScreen) screen;
			preferenceManager = this.preferenceManager;
			PreferenceGroup oldScreen = preferenceManager.screen;
			// Setting the screen already shown does nothing.
			if (newScreen != oldScreen)
			{
				if (oldScreen != null)
				{
					oldScreen.A();
				}

				preferenceManager.screen = newScreen;
				if (newScreen != null)
				{
					havePrefs = true;
					// If the view is already set up, message 1 is queued. The hasMessages check
					// keeps at most one in the queue.
					if (initDone)
					{
						Handler handler = this.handler;
						if (!handler.hasMessages(1))
						{
							handler.obtainMessage(1).sendToTarget();
						}
					}
				}
			}

		}
	}
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		F fragmentManager = fragmentManager();
		androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
		transaction.e(android.R.id.content, new SettingsFragment(), (String) null, 2);
		transaction.d(false);
	}
}
