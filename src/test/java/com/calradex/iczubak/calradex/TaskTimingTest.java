/*
 * Drives the task clock through the JavaScript bridge that a page would call. The main looper's
 * simulated time is advanced with wait instead of sleeping. Each test starts from a signed-in main
 * activity, so the clock, the toolbar title and the stored day totals can be read right after each
 * bridge call.
 */
package com.calradex.iczubak.calradex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.web.JsBridge;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskTimingTest {
    static final String COMMIT = "https://www.raterhub.com/evaluation/rater/task/commit";

    static JsBridge bridge(MainActivity activity) {
        return (JsBridge) shadowOf(activity.webView).getJavascriptInterface("LBT");
    }

    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aCommittedTaskCountsItsTimeCountAndAetOnce() {
        MainActivity activity = AppHost.signedIn();
        // Type 2 with 300: after the commit, day keys 4 (2×2), 5 (2×2+1) and 16 (14+2) are
        // expected to hold 5 seconds, a count of 1 and 300.
        bridge(activity).getData(2, 300, "t1");
        assertTrue(activity.clock.isRunning);
        wait(5);
        assertEquals(5, activity.spentSeconds);
        assertEquals("0:05", activity.toolbar.getTitle().toString());
        // The commit request is intercepted twice; the stored values below must still show one
        // task, not a second count or another 5 seconds.
        activity.getNavigationClient().shouldInterceptRequest(activity.webView, COMMIT);
        activity.getNavigationClient().shouldInterceptRequest(activity.webView, COMMIT);
        assertFalse(activity.clock.isRunning);
        Map<?, ?> day = (Map<?, ?>) AppHost.read(activity.dataRef.child(activity.currentDate));
        assertEquals(5L, day.get("4"));
        assertEquals(1L, day.get("5"));
        assertEquals(300L, day.get("16"));
    }

    @Test
    public void theCountDownShowsTheAetLeft() {
        MainActivity activity = AppHost.signedIn();
        activity.countDown = true;
        bridge(activity).getData(0, 90, "t2");
        // With count down on, an AET of 90 minus 95 elapsed seconds shows as -0:05.
        wait(95);
        assertEquals("-0:05", activity.toolbar.getTitle().toString());
    }

    @Test
    public void anIndexPageStopsTheClock() {
        MainActivity activity = AppHost.signedIn();
        bridge(activity).getData(0, 90, "t2");
        wait(2);
        bridge(activity).gotIndexPage(1, 0);
        assertFalse(activity.clock.isRunning);
        // The clock is expected to be reset as well as stopped, and the title to go back to the
        // app name.
        assertEquals(0, activity.clock.elapsedMillis);
        assertEquals("CalraDex", activity.toolbar.getTitle().toString());
    }

    @Test
    public void aPendingReloadDoesNotFireDuringATask() {
        MainActivity activity = AppHost.signedIn();
        activity.autoReload = true;
        // An interval of 1000 is short enough that 2 idled seconds fire the reload, which is
        // expected to load the index URL's parent.
        activity.reloadInterval = 1000;
        activity.webView.loadUrl("https://www.raterhub.com/evaluation/rater/index");
        bridge(activity).gotIndexPage(0, 0);
        wait(2);
        assertEquals("https://www.raterhub.com/evaluation/rater", shadowOf(activity.webView).getLastLoadedUrl());
        // This second index page schedules another reload; starting a task must keep it from
        // loading, so 3 seconds later the task page is still the last URL.
        bridge(activity).gotIndexPage(0, 0);
        activity.webView.loadUrl("https://www.raterhub.com/evaluation/rater/task/show");
        bridge(activity).getData(1, 60, "t3");
        wait(3);
        assertEquals("https://www.raterhub.com/evaluation/rater/task/show", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
