/*
 * Static helpers for the activity. One builds the notification channel with a fixed id, name and
 * importance. The other registers a broadcast receiver, passing a fixed flags value.
 */
package app.web;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.calradex.iczubak.calradex.MainActivity;

public abstract class NotificationHelper {
    public static NotificationChannel createNotificationChannel() {
        return new NotificationChannel("CALRADEX_CHANNEL_ID", "CALRADEX", 2);
    }

    public static void registerReceiverCompat(MainActivity mainActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        mainActivity.registerReceiver(broadcastReceiver, intentFilter, 4);
    }
}
