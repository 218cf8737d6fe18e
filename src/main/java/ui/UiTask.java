/*
 * Lets code off the UI thread, such as ClockReceiver's tick, pass a title through runOnUiThread;
 * run sets the text exactly as given.
 */
package ui;

import com.calradex.iczubak.calradex.MainActivity;

/**
 * Shows text as the toolbar title; run on the UI thread.
 */
public final class UiTask implements Runnable {
    public final int index;
    public final MainActivity activity;
    public final String text;

    public UiTask(int index, MainActivity activity, String text) {
        this.index = index;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        this.activity.toolbar.setTitle(this.text);
    }
}
