package app.web;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.calradex.iczubak.calradex.CalraDexClock;
import com.calradex.iczubak.calradex.MainActivity;
import com.calradex.iczubak.calradex.R;

import org.json.JSONException;
import org.json.JSONObject;

import ui.UiTask;

public final class JsBridge {

    public final MainActivity activity;
    public final MainActivity host;

    public JsBridge(MainActivity activity, MainActivity host) {
        this.activity = activity;
        this.host = host;
    }

    @JavascriptInterface
    public void log(String message) {
    }

    @JavascriptInterface
    public void getData(int category, int limit, String taskId) {
        MainActivity activity = this.activity;
        activity.handler.removeCallbacks(null);
        activity.categoryIndex = category;
        activity.durationSeconds = limit;
        activity.taskId = taskId;
        activity.resultPending = activity.timerArmed = false;
        if (!activity.taskActive) {
            Toast message = Toast.makeText(host, MainActivity.CATEGORY_LABELS[activity.categoryIndex] + " - " +
                    (activity.durationSeconds >= 60
                            ? (activity.durationSeconds / 60 + ":" + (activity.durationSeconds % 60 < 10 ? "0" : "") +
                            (activity.durationSeconds % 60) + " min.")
                            : activity.durationSeconds + " sec."),
                    Toast.LENGTH_SHORT);
            message.show();
            if (activity.clockEnabled) {
                CalraDexClock clock = activity.clock;
                E.i notificationBuilder = clock.notificationBuilder;
                notificationBuilder.f = E.i.b(MainActivity.CATEGORY_LABELS[activity.categoryIndex] + " - " +
                        activity.durationSeconds / 60 + ":" + (activity.durationSeconds % 60 < 10 ? "0" : "") +
                        (activity.durationSeconds % 60) + " min. AET");
                clock.notificationHelper.showNotification(clock.notificationBuilder.a());
                // Start ticking only if the clock is not already running
                if (!clock.isRunning) {
                    clock.startTime = SystemClock.uptimeMillis();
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
            activity.database.a("users/" + activity.session.user.userId + "/s2d").g(new JSONObject(links));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void gotIndexPage(int hasTasks, int hasResults) {
        MainActivity activity = this.activity;
        activity.handler.removeCallbacks(null);
        if (activity.clockEnabled) {
            CalraDexClock clock = activity.clock;
            clock.handler.removeCallbacks(clock.tickRunnable);
            clock.notificationHelper.notificationManager.cancel(null, 1914);
            clock.isRunning = false;
            activity.clock.accumulatedMillis = 0;
            if (hasTasks == 0 || hasResults == 0)
                activity.clock.pausedMillis = 0;
        }
        activity.taskActive = false;
        activity.runOnUiThread(new UiTask(16, activity, "CalraDex"));
        if (hasTasks == 1) {
            if (activity.soundEnabled) {
                MediaPlayer soundPlayer = MediaPlayer.create(activity.getApplicationContext(), R.raw.sd);
                soundPlayer.setOnCompletionListener(new MediaReleaseListener());
                soundPlayer.setVolume(0.2f, 0.2f);
                soundPlayer.start();
            }
            if (activity.showAlert)
                activity.runOnUiThread(new WebActionRunner(this, 0));
        }
        activity.refreshView();
        if (activity.autoAdvance && hasTasks == 0)
            activity.handler.postDelayed(new WebActionRunner(this, 1), activity.autoAdvanceDelay);
    }

}
