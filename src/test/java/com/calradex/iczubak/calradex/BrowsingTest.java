/*
 * Drives MainActivity's WebView clients directly, without real page loads. The tests cover script
 * injection on rater pages, permission answers by origin, custom tab and intent links, the user
 * agent kept across restarts, and settings results. Robolectric's WebView only records loadUrl
 * calls, so getLastLoadedUrl shows what the activity asked to load.
 */
package com.calradex.iczubak.calradex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    @Test
    public void theScriptIsInjectedOnRaterPagesOnly() {
        MainActivity activity = AppHost.start().get();
        // No other page has been loaded yet, and the assert shows that the start-up page counts as
        // a rater page: at full progress a javascript: URL is loaded.
        activity.getChromeClient().onProgressChanged(activity.webView, 100);
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith("javascript:"));
        activity.webView.loadUrl("https://example.com/");
        // After a non-rater URL, full progress loads nothing more, so the last URL stays the plain
        // one.
        activity.getChromeClient().onProgressChanged(activity.webView, 100);
        assertEquals("https://example.com/", shadowOf(activity.webView).getLastLoadedUrl());
    }

    static String answer(MainActivity activity, String origin) {
        // The answer stays null if the client neither grants nor denies during the call, which the
        // asserts would catch.
        String[] answer = {null};
        activity.getChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse(origin);
            }
            public String[] getResources() {
                // Only the protected media resource is requested.
                return new String[] {PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID};
            }
            public void grant(String[] resources) {
                answer[0] = "granted";
            }
            public void deny() {
                answer[0] = "denied";
            }
        });
        return answer[0];
    }

    @Test
    public void onlyTheRaterSiteGetsItsPermissionRequestsGranted() {
        MainActivity activity = AppHost.start().get();
        assertEquals("granted", answer(activity, "https://www.raterhub.com/"));
        assertEquals("denied", answer(activity, "https://example.com/"));
    }

    @Test
    public void evaluationLinksOpenInACustomTab() {
        MainActivity activity = AppHost.start().get();
        String url = "https://www.google.com/evaluation/url?q=https://x.example/";
        // true means the WebView does not load the link itself. The activity instead starts a VIEW
        // intent carrying the same URL with custom tab extras.
        assertTrue(activity.getNavigationClient().shouldOverrideUrlLoading(activity.webView, url));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
        assertEquals(-26624, intent.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
        assertEquals(1, intent.getIntExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 0));
    }

    @Test
    public void anIntentLinkToAMissingAppToasts() {
        MainActivity activity = AppHost.start().get();
        // The intent: URL names a package that isn't installed, so the link is swallowed with a
        // toast and no activity starts.
        assertTrue(activity.getNavigationClient().shouldOverrideUrlLoading(activity.webView, "intent://scan/#Intent;scheme=zxing;package=com.example.none;end"));
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theChosenUserAgentSurvivesARestart() {
        ActivityController<MainActivity> controller = AppHost.start();
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.user_agent));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 2 picks USER_AGENTS[2]; the null view is simply passed on to the dialog's click
        // listener.
        list.performItemClick(null, 2, 2);
        assertEquals(MainActivity.USER_AGENTS[2], controller.get().webView.getSettings().getUserAgentString());
        // Tearing the first activity down and starting another shows the choice was stored, not
        // held in memory. AppHost.start resets Firebase but not saved preferences.
        controller.pause().stop().destroy();
        assertEquals(MainActivity.USER_AGENTS[2], AppHost.start().get().webView.getSettings().getUserAgentString());
    }

    @Test
    public void settingsChangesApplyWhenTheScreenReturns() {
        MainActivity activity = AppHost.signedIn();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // Settings is started for a result, so the result is delivered by hand below with
        // receiveResult.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.<SwitchPreferenceCompat>findPreference("pref_Pacific").performClick();
        // Back finishes Settings, and the result code and intent it leaves are what receiveResult
        // passes on.
        settings.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(activity).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(activity.pacificTime);
        // currentDate is recomputed with the Pacific format once the setting applies.
        assertEquals(activity.pacificDateFormat.format(new Date()), activity.currentDate);
    }
}
