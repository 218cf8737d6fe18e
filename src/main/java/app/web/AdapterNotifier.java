/*
 * Runnable that tells one of the activity's two list adapters that its data changed, so that list
 * redraws; index picks the adapter.
 */
package app.web;

import com.calradex.iczubak.calradex.MainActivity;

public final class AdapterNotifier implements Runnable {
    public final int index;
    public final MainActivity activity;

    public AdapterNotifier(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Indexes 0 and 1 both refresh the time slot adapter; any other value, negative ones
        // included, refreshes the link adapter.
        switch(this.index) {
            case 0:
                this.activity.timeSlotAdapter.notifyDataSetChanged();
                return;
            case 1:
                this.activity.timeSlotAdapter.notifyDataSetChanged();
                return;
            default:
                this.activity.linkAdapter.notifyDataSetChanged();
        }
    }
}
