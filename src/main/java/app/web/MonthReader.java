/*
 * Gathers the day entries of one or two months into a single JSONObject. Each snapshot is
 * converted by snapshotToJson and merged into days. The same listener is then reused for the
 * second month's read, and updateStats gets the combined result.
 */
package app.web;

import com.calradex.iczubak.calradex.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import database.DataSnapshot;
import database.DatabaseFailure;
import database.DatabaseListener;

/**
 * Reads a month's day nodes for the stats; when the week spans two months, nextMonth is read
 * after it, and updateStats gets the days of both.
 */
public final class MonthReader implements DatabaseListener {
    public final MainActivity activity;
    public final JSONObject days = new JSONObject();
    public String month;
    public String nextMonth;

    public MonthReader(MainActivity activity, String month, String nextMonth) {
        this.activity = activity;
        this.month = month;
        this.nextMonth = nextMonth;
    }

    @Override
    public void onData(DataSnapshot snapshot) {
        JSONObject monthDays = MainActivity.Companion.snapshotToJson(this.month, snapshot);
        // A JSONException stops the copy but keeps whatever was merged so far, and the stats are
        // still updated.
        try {
            for (Iterator<String> keys = monthDays.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // A day key present in both months keeps the later month's value.
                this.days.put(key, monthDays.get(key));
            }
        } catch (JSONException e) {
        }
        if (this.nextMonth == null) {
            this.activity.updateStats(this.days);
            return;
        }
        // nextMonth is cleared before the second read, so that read's answer takes the branch
        // above and ends the chain instead of reading again.
        this.month = this.nextMonth;
        this.nextMonth = null;
        this.activity.dataRef.child(this.month).readOnce(this);
    }

    @Override
    public void onCancelled(DatabaseFailure databaseFailure) {
    }
}
