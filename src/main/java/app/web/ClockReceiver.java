/*
 * Turns each broadcast tick into activity state and a title. It stores the seconds extra as
 * spentSeconds, formats that value or the time left as m:ss, and posts the text with UiTask so the
 * title changes on the UI thread.
 */
package app.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.calradex.iczubak.calradex.MainActivity;
import com.calradex.iczubak.calradex.R;

import ui.UiTask;

/**
 * Receives the clock's ticks: keeps the task's time spent and shows the timer as the toolbar
 * title, as the AET left when countDown is set; dings once when the AET is reached.
 */
public final class ClockReceiver extends BroadcastReceiver {
    public final MainActivity activity;
    public final int index;

    public ClockReceiver(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        MainActivity activity = this.activity;
        // A tick without the extra counts as 0 seconds.
        activity.spentSeconds = intent.getIntExtra("seconds", 0);
        // Past the AET in count-down mode, shown goes negative: duration 300 and spent 305 give
        // -5, shown as -0:05. Seconds under 10 get a leading 0.
        int shown = activity.countDown ? activity.durationSeconds - activity.spentSeconds : activity.spentSeconds;
        int left = Math.abs(shown);
        activity.runOnUiThread(new UiTask(16, activity, (shown < 0 ? "-" : "") + left / 60 + ":" + (left % 60 < 10 ? "0" : "") + left % 60));
        // Equality rather than >= fires the ding only on the tick that lands exactly on the AET.
        if (activity.dingAet && activity.spentSeconds == activity.durationSeconds) {
            MediaPlayer soundPlayer = MediaPlayer.create(activity.getApplicationContext(), R.raw.sd);
            soundPlayer.setOnCompletionListener(new MediaReleaseListener());
            soundPlayer.start();
        }
    }
}
