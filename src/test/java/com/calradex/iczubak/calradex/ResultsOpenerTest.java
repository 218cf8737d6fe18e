/*
 * Drives the results activity in the Robolectric host by building it from an intent whose extra
 * "a" carries a JSON object of links and extra "s" a side selector. The tests then read back what
 * the screen shows. open creates and sets up the activity, and every test starts there. tabs
 * flattens the toolbar subtitle and tab titles into one comparable string. web reaches through the
 * pager adapter's fragment list for one tab's WebView, so it is only usable once setup has created
 * the fragment views.
 */
package com.calradex.iczubak.calradex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultsOpenerTest {
    /**
     * Has no closing brace, so every caller appends one, optionally after more fields such as "q".
     */
    static final String BODY = "{\"L1\":\"https://l.invalid/1\",\"R4\":\"https://r.invalid/1\",\"L7\":\"https://l.invalid/2\"";

    static ResultsOpener open(String body, String sides) {
        // A null sides value still adds the "s" extra, holding null, which the test expects to
        // behave like no intent extras at all.
        Intent intent = new Intent().putExtra("a", body).putExtra("s", sides);
        return Robolectric.buildActivity(ResultsOpener.class, intent).setup().get();
    }

    static String tabs(ResultsOpener activity) {
        TabLayout tabLayout = activity.findViewById(R.id.tabs);
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(tabLayout.getTabAt(i).getText());
        }
        return activity.getSupportActionBar().getSubtitle() + " " + titles;
    }

    static WebView web(ResultsOpener activity, int tab) {
        return activity.pagerAdapter.fragments.get(tab).getView().findViewById(R.id.webview);
    }

    @Test
    public void tabsTitlesAndSubtitleFollowTheLinksAndSides() {
        // Tabs are expected to be numbered per side in key order, so L1, L7 and R4 become L1, L2
        // and R1; an unknown side gives the "??" subtitle and no tabs.
        assertEquals("BOTH [L1, L2, R1]", tabs(open(BODY + "}", "LR")));
        assertEquals("LEFT [L1, L2]", tabs(open(BODY + "}", "L")));
        assertEquals("RIGHT [R1]", tabs(open(BODY + "}", "R")));
        assertEquals("?? []", tabs(open(BODY + "}", null)));
        assertEquals("?? []", tabs(Robolectric.buildActivity(ResultsOpener.class).setup().get()));
    }

    @Test
    public void backWalksTheSelectedTabsHistoryThenLeaves() {
        // Tab 1 is selected, then each tab gets two history entries: tab 0 has l.invalid/1 then
        // next, and tab 1 has l.invalid/2 then next.
        ResultsOpener activity = open(BODY + "}", "LR");
        ((CustomViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        for (int tab = 0; tab < 2; tab++) {
            shadowOf(web(activity, tab)).pushEntryToHistory("https://l.invalid/" + (tab + 1));
            shadowOf(web(activity, tab)).pushEntryToHistory("https://l.invalid/next");
        }
        // The first back should step only the selected tab back, to l.invalid/2, leaving tab 0 on
        // next; the second finds nothing behind l.invalid/2 and must finish the activity.
        activity.onBackPressed();
        assertEquals("https://l.invalid/2", web(activity, 1).getUrl());
        assertEquals("https://l.invalid/next", web(activity, 0).getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    static String autosearch(String body) {
        ResultsOpener activity = open(body, "LR");
        List<String> submitted = new ArrayList<>();
        // The activity's own listener is wrapped so each submitted query is recorded and still
        // handled; it has to be installed before the menu click fires.
        activity.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                submitted.add(query);
                return activity.queryListener.onQueryTextSubmit(query);
            }
            public boolean onQueryTextChange(String text) {
                return false;
            }
        });
        shadowOf(activity).clickMenuItem(R.id.action_autosearch);
        return activity.searchView.isIconified() + " " + activity.searchView.getQuery() + " " + submitted;
    }

    @Test
    public void autosearchFillsTheBoxAndSubmitsOnlyAQuery() {
        assertEquals("false find me [find me]", autosearch(BODY + ",\"q\":\"find me\"}"));
        // Without "q" the box is expected to open empty with nothing submitted, which is why the
        // expected string holds two spaces.
        assertEquals("false  []", autosearch(BODY + "}"));
    }
}
