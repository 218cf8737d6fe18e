/*
 * Receives the injected script's callbacks and turns them into activity state, toasts, a
 * notification clock, a sound and scheduled reloads. getData starts a task: it clears pending
 * handler work and stores the category, seconds and id. Only its first call since the last index
 * page shows the toast and starts the clock. gotIndexPage ends that period by resetting the clock
 * and taskActive, then may acquire a task or schedule a reload. These methods are called on the
 * WebView's bridge thread, so UI work goes through runOnUiThread.
 */
package app.web;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.calradex.iczubak.calradex.CalraDexClock;
import com.calradex.iczubak.calradex.MainActivity;
import com.calradex.iczubak.calradex.R;

import org.json.JSONException;
import org.json.JSONObject;

import ui.UiTask;

public final class JsBridge {

    public final MainActivity activity;
    /**
     * host is only the Context for the toast; all state is read and written on activity.
     */
    public final MainActivity host;

    public JsBridge(MainActivity activity, MainActivity host) {
        this.activity = activity;
        this.host = host;
    }

    /**
     * Accepts messages from the page and discards them.
     */
    @JavascriptInterface
    public void log(String message) {
    }

    @JavascriptInterface
    public void getData(int category, int aet, String taskId) {
        MainActivity activity = this.activity;
        activity.handler.removeCallbacksAndMessages(null);
        activity.categoryIndex = category;
        activity.durationSeconds = aet;
        activity.taskId = taskId;
        activity.submitPending = activity.reloadPending = false;
        if (!activity.taskActive) {
            // From 60 seconds up the time shows as m:ss, so 125 gives '2:05 min.'; below that it
            // shows as plain seconds.
            Toast message = Toast.makeText(host, MainActivity.CATEGORY_LABELS[activity.categoryIndex] + " - " +
                    (activity.durationSeconds >= 60
                            ? (activity.durationSeconds / 60 + ":" + (activity.durationSeconds % 60 < 10 ? "0" : "") +
                            (activity.durationSeconds % 60) + " min.")
                            : activity.durationSeconds + " sec."),
                    Toast.LENGTH_SHORT);
            message.show();
            if (activity.clockEnabled) {
                CalraDexClock clock = activity.clock;
                NotificationCompat.Builder notificationBuilder = clock.notificationBuilder;
                notificationBuilder.setContentText(MainActivity.CATEGORY_LABELS[activity.categoryIndex] + " - " +
                        activity.durationSeconds / 60 + ":" + (activity.durationSeconds % 60 < 10 ? "0" : "") +
                        (activity.durationSeconds % 60) + " min. AET");
                clock.notificationManager.notify(1914, clock.notificationBuilder.build());
                // Start ticking only if the clock is not already running
                if (!clock.isRunning) {
                    clock.startMillis = SystemClock.uptimeMillis();
                    clock.handler.post(clock.tickRunnable);
                    clock.isRunning = true;
                }
            }
            activity.taskActive = true;
        }
    }

    @JavascriptInterface
    public void gotS2Dlinks(String links) {
        try {
            // Stores the link map under the current user's s2d node. Malformed JSON is only
            // printed, and nothing is written.
            activity.database.getReference("users/" + activity.currentUser.profile.uid + "/s2d").setValue(new JSONObject(links));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void gotIndexPage(int hasTasks, int hasResults) {
        MainActivity activity = this.activity;
        // Drops a reload still queued from an earlier index page, so only the one posted below
        // stays pending.
        activity.handler.removeCallbacksAndMessages(null);
        if (activity.clockEnabled) {
            CalraDexClock clock = activity.clock;
            clock.handler.removeCallbacks(clock.tickRunnable);
            clock.notificationManager.cancel(null, 1914);
            clock.isRunning = false;
            activity.clock.elapsedMillis = 0;
            // pausedMillis survives only when the page shows both tasks and results; otherwise it
            // is zeroed along with the elapsed time.
            if (hasTasks == 0 || hasResults == 0)
                activity.clock.pausedMillis = 0;
        }
        activity.taskActive = false;
        activity.runOnUiThread(new UiTask(16, activity, "CalraDex"));
        if (hasTasks == 1) {
            if (activity.dingAvail) {
                MediaPlayer soundPlayer = MediaPlayer.create(activity.getApplicationContext(), R.raw.sd);
                soundPlayer.setOnCompletionListener(new MediaReleaseListener());
                soundPlayer.setVolume(0.2f, 0.2f);
                soundPlayer.start();
            }
            if (activity.autoAcquire)
                activity.runOnUiThread(new WebActionRunner(this, 0));
        }
        activity.updateDayListener();
        // With no tasks and auto reload on, a reload is posted after reloadInterval. The
        // removeCallbacksAndMessages call at the next getData or gotIndexPage cancels it.
        if (activity.autoReload && hasTasks == 0)
            activity.handler.postDelayed(new WebActionRunner(this, 1), activity.reloadInterval);
    }

}
