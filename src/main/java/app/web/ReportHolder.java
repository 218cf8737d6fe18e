/*
 * Holds a report title and a list of TaskRecord rows.
 */
package app.web;

import java.util.ArrayList;

public final class ReportHolder {

    public String title;
    public ArrayList items;

    /**
     * A placeholder report titled 'unknown' with one zeroed '---' row, so its list is never empty.
     */
    public ReportHolder() {
        this.title = "unknown";
        this.items = new ArrayList();
        TaskRecord item = new TaskRecord();
        item.name = "---";
        item.spentSeconds = 0L;
        item.aetSeconds = 0L;
        item.count = 0L;
        this.items.add(item);
    }

    public ReportHolder(String title) {
        this.title = title;
        items = new ArrayList();
    }

    public ReportHolder(int unused) {
    }

}
