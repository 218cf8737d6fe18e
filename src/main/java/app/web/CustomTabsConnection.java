/*
 * Keeps the activity's Custom Tabs client in step with the browser service connection. On connect
 * it stores the client and warms it up. On disconnect it clears both the client and the session.
 */
package app.web;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import android.content.ComponentName;

import com.calradex.iczubak.calradex.MainActivity;

import java.lang.ref.WeakReference;

public final class CustomTabsConnection extends CustomTabsServiceConnection {
    /**
     * Held weakly so this connection does not keep the activity alive; each callback does nothing
     * once the activity has been collected.
     */
    public final WeakReference activityRef;

    public CustomTabsConnection(MainActivity mainActivity) {
        this.activityRef = new WeakReference(mainActivity);
    }

    @Override
    public final void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
        MainActivityHost host = (MainActivityHost)this.activityRef.get();
        // The client is stored only while the activity exists; a warmup failure is ignored
        // and the client kept.
        if(host != null) {
            MainActivity mainActivity = (MainActivity)host;
            mainActivity.customTabsClient = client;
            client.warmup(0L);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Same weak lookup as on connect; if the activity is gone there is nothing to clear.
        MainActivityHost host = (MainActivityHost)this.activityRef.get();
        if(host != null) {
            MainActivity mainActivity = (MainActivity)host;
            mainActivity.customTabsClient = null;
            mainActivity.customTabsSession = null;
        }
    }
}
