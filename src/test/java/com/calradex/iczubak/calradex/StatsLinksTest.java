/*
 * Checks the main screen's statistics groups and its saved-links flow against the in-memory
 * database. Tests write day nodes directly with record, set currentDate to a chosen day, call
 * loadStats and wait until the first group's title names that day. They then read each group's
 * totals row through total. The last test feeds links through the page bridge and follows them
 * into the results activity.
 */
package com.calradex.iczubak.calradex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.web.TaskRecord;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsLinksTest {
    // One task of the given type and seconds on that day, stored beside the day's others as recordTask stores it.
    static void record(MainActivity activity, String day, int type, long seconds) {
        // For type t the day gets key 2t holding the seconds, key 2t+1 holding a count of 1, and
        // key 14+t holding 300; type 2 therefore writes keys 4, 5 and 16, the same keys
        // TaskTimingTest reads after a commit.
        HashMap<String, Object> counts = new HashMap<>();
        counts.put("" + 2 * type, seconds);
        counts.put("" + (2 * type + 1), 1L);
        counts.put("" + (14 + type), 300L);
        activity.dataRef.child(day).updateChildren(counts);
    }

    static long total(MainActivity activity, int group) {
        java.util.ArrayList<?> rows = activity.timeSlotAdapter.groups[group].items;
        // The last row of a group is read as that group's total.
        return ((TaskRecord) rows.get(rows.size() - 1)).spentSeconds;
    }

    static void loadStats(MainActivity activity, String today) {
        activity.currentDate = today;
        activity.loadStats();
        // For 2024/05/15 this gives "Today (15-05)"; waiting for that title lets loading finish
        // before any totals are read.
        String title = "Today (" + today.substring(8) + "-" + today.substring(5, 7) + ")";
        AppHost.await(() -> title.equals(activity.timeSlotAdapter.groups[0].title));
    }

    @Test
    public void statsSumTodayWeekAndMonth() {
        MainActivity activity = AppHost.signedIn();
        record(activity, "2024/05/15", 0, 60);
        record(activity, "2024/05/13", 0, 120);
        record(activity, "2024/05/02", 0, 240);
        record(activity, "2024/04/30", 0, 480);
        loadStats(activity, "2024/05/15");
        // With today 2024/05/15, the test expects the week to be 60+120 = 180, leaving out 05/02,
        // and the month to be 60+120+240 = 420, leaving out 04/30.
        assertEquals(60, total(activity, 0));
        assertEquals(180, total(activity, 1));
        assertEquals(420, total(activity, 2));
        assertEquals("DB", ((TaskRecord) activity.timeSlotAdapter.groups[0].items.get(0)).name);
    }

    @Test
    public void aWeekAcrossTwoMonthsReadsBoth() {
        MainActivity activity = AppHost.signedIn();
        record(activity, "2024/05/28", 0, 60);
        record(activity, "2024/06/01", 0, 120);
        record(activity, "2024/05/10", 0, 240);
        // With today 2024/06/02, the week should span two months, taking 05/28 and 06/01 for
        // 60+120 = 180, while the month holds only 06/01 with 120.
        loadStats(activity, "2024/06/02");
        assertEquals(180, total(activity, 1));
        assertEquals(120, total(activity, 2));
    }

    @Test
    public void aDayStoredAsAListCountsZeroTimesAndKeepsTheOtherDays() {
        MainActivity activity = AppHost.signedIn();
        // Types 0 to 2 with 0, 30 and 60 seconds fill keys 0 to 5 and 14 to 16. That is nine
        // integer keys with a maximum of 16, and 16 is under 18, so DataSnapshot's array rule
        // returns this day as a list.
        for (int type = 0; type < 3; type++) record(activity, "2024/05/15", type, 30L * type);
        record(activity, "2024/05/13", 0, 120);
        record(activity, "2024/05/13", 3, 240);
        loadStats(activity, "2024/05/15");
        // Four rows are expected today, and today's total is 0+30+60 = 90. The week adds 05/13's
        // 120+240 for 450; that day stays a map because its maximum key 17 is not under 2 × 6.
        assertEquals(4, activity.timeSlotAdapter.groups[0].items.size());
        assertEquals(90, total(activity, 0));
        assertEquals(450, total(activity, 1));
    }

    @Test
    public void savedLinksReachTheResultTabsIntactAndNolpIsNotOpened() {
        MainActivity activity = AppHost.signedIn();
        String link = "https://a.example/x?y=1&z=/w";
        // The link holds "?", "&" and "/", so the assertion below shows it reaches the tab's URL
        // argument unaltered.
        TaskTimingTest.bridge(activity).gotS2Dlinks("{\"L1\":\"" + link + "\",\"R1\":\"nolp.html\"}");
        AppHost.await(() -> activity.linkAdapter.groups[1].items.size() == 1);
        activity.openLinks(activity.findViewById(R.id.quarterLR));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ResultsOpener results = Robolectric.buildActivity(ResultsOpener.class, intent).setup().get();
        assertEquals(link, results.pagerAdapter.fragments.get(0).getArguments().getString("URL"));
        assertEquals("R1", results.pagerAdapter.titles.get(1));
        // The test expects group 1, child 0, the nolp.html entry, to refuse the click by returning
        // false and to start no activity.
        assertFalse(activity.getCustomTabClickListener().onChildClick(activity.getLinksListView(), null, 1, 0, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
