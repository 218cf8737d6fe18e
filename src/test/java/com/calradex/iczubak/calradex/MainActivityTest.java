/*
 * Runs MainActivity against the local sign-in service and an in-memory Firebase. The tests cover
 * bound views at start, sign-in with the token's uid plus a stats read, sign-out clearing stored
 * auth data and then signing in again, and a credential service outage.
 */
package com.calradex.iczubak.calradex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MenuItem;


import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The uid the tests expect the sign-in token to carry; it also builds the database path and
     * the auth storage key below.
     */
    static final String UID = "100000000000000000001";

    @Test
    public void startsWithItsViewsBound() {
        MainActivity activity = AppHost.start().get();
        assertEquals("CalraDex", activity.toolbar.getTitle().toString());
        assertSame(activity.timeSlotAdapter, activity.getStatsListView().getExpandableListAdapter());
        assertSame(activity.linkAdapter, activity.getLinksListView().getExpandableListAdapter());
        assertSame(activity.getNavigationClient(), shadowOf(activity.webView).getWebViewClient());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void signsInWithTheTokensUidAndReadsItsStats() {
        MainActivity activity = AppHost.start().get();
        AppHost.await(() -> activity.dataRef != null);
        assertEquals(UID, activity.currentUser.profile.uid);
        HashMap<String, Object> day = new HashMap<>();
        day.put("4", 120L);
        day.put("5", 2L);
        day.put("16", 600L);
        // Writes one day's entries under the current date key, where the stats read looks; the
        // three keys yield two records in group 0.
        activity.database.getReference("users/" + UID + "/data/" + activity.currentDate).setValue(day);
        // onRefresh reads the stats again, so the write above is picked up.
        activity.dbInitListener.onRefresh();
        AppHost.await(() -> !activity.getStatsRefreshLayout().isRefreshing() && activity.timeSlotAdapter.groups[0].items.size() == 2);
        assertEquals("IRR", ((app.web.TaskRecord) activity.timeSlotAdapter.groups[0].items.get(0)).name);
    }

    @Test
    public void signOutClearsTheStoredUserAndSignsInAgain() {
        MainActivity activity = AppHost.start().get();
        AppHost.await(() -> activity.dataRef != null);
        // Reaches Firebase Auth's shared preferences so stale entries can be seeded and watched.
        android.content.SharedPreferences prefs = (android.content.SharedPreferences) FirebaseAuth.getInstance().storage.preferences;
        String tokenKey = "com.google.firebase.auth.GET_TOKEN_RESPONSE." + UID;
        // commit writes synchronously, so the stale values are in place before sign-out starts.
        prefs.edit().putString(tokenKey, "stale").putString("com.google.firebase.auth.FIREBASE_USER", "stale").commit();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_signOut));
        // Waiting on the token key and then checking the user key shows that sign-out cleared both
        // stored entries.
        AppHost.await(() -> !"stale".equals(prefs.getString(tokenKey, "stale")));
        assertNotEquals("stale", prefs.getString("com.google.firebase.auth.FIREBASE_USER", "stale"));
        // The app signs in again on its own after sign-out, with the same uid.
        AppHost.await(() -> activity.currentUser != null);
        assertEquals(UID, activity.currentUser.profile.uid);
    }

    @Test
    public void aCredentialErrorLeavesTheAppSignedOutAndRunning() throws Exception {
        // With the credential service unavailable, the sign-in request ends in an error instead of
        // a credential.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        MainActivity activity = AppHost.start().get();
        // The sleep lets the failing request answer from its background thread; the await with
        // true then idles the main looper once to run anything that was posted.
        Thread.sleep(200);
        AppHost.await(() -> true);
        assertNull(activity.currentUser);
        assertNull(activity.dataRef);
        assertFalse(activity.isFinishing());
    }
}
