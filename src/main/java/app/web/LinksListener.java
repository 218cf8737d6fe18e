/*
 * Rebuilds both link groups and the JSON copy from each snapshot of the s2d node. It then stops
 * the refresh spinner and posts an AdapterNotifier so the list redraws.
 */
package app.web;

import com.calradex.iczubak.calradex.MainActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import database.DataSnapshot;
import database.DatabaseFailure;
import database.DatabaseListener;
import links.LinkItem;

/**
 * Fills the links drawer from users/<uid>/s2d: L1.. into Left and R1.. into Right, and keeps the
 * links as JSON in linksJson for the results screen.
 */
public final class LinksListener implements DatabaseListener {
    public final MainActivity activity;

    public LinksListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onData(DataSnapshot snapshot) {
        // A child event names one link; the value events of the whole node fill the lists.
        if (!"s2d".equals(snapshot.getKey())) return;
        MainActivity activity = this.activity;
        // A missing node reads as an empty map, which clears both groups and yields an empty JSON
        // object.
        Map<String, Object> links = snapshot.getValue() == null ? new HashMap<>() : (Map<String, Object>) snapshot.getValue();
        // L links before R links, each in number order, as the results screen titles its tabs.
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (int group = 0; group < 2; group++) {
            String side = group == 0 ? "L" : "R";
            activity.linkAdapter.groups[group].items.clear();
            // Numbering must be unbroken from 1. With L1, L2 and L4 stored, the loop stops at L3,
            // so L4 stays out of the drawer. Each value is cast to String.
            for (int i = 1; links.containsKey(side + i); i++) {
                activity.linkAdapter.groups[group].items.add(new LinkItem((String) links.get(side + i)));
                ordered.put(side + i, links.get(side + i));
            }
        }
        // Keys already placed keep their position in a LinkedHashMap. This call therefore only
        // appends the leftovers, such as L4 or keys of other shapes, after the ordered ones.
        ordered.putAll(links);
        // org.json writes "/" as "\/", which ResultsOpener's patterns would keep in the URLs.
        activity.linksJson = new JSONObject(ordered).toString().replace("\\/", "/");
        activity.linksRefreshLayout.setRefreshing(false);
        activity.runOnUiThread(new AdapterNotifier(activity, 2));
    }

    @Override
    public void onCancelled(DatabaseFailure databaseFailure) {
    }
}
