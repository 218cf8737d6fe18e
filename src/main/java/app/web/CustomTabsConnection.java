package app.web;

import customtabs.CustomTabsServiceApi;
import customtabs.CustomTabsServiceProxy;
import customtabs.CustomTabsVersion;
import tabs.IntentBundlePair;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.calradex.iczubak.calradex.MainActivity;

import java.lang.ref.WeakReference;

/**
 * Holds the activity weakly so a service connection doesn't keep it alive; callbacks do nothing
 * once it's gone.
 */
public final class CustomTabsConnection implements ServiceConnection {
    public final WeakReference activityRef;
    public Context context;

    public CustomTabsConnection(MainActivity mainActivity) {
        this.activityRef = new WeakReference(mainActivity);
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // context must be set before the service connects.
        if(this.context == null) {
            throw new IllegalStateException("Custom Tabs Service connected before an applicationcontext has been provided.");
        }
        int version = CustomTabsVersion.version;
        CustomTabsServiceApi service;
        if(iBinder == null) {
            service = null;
        } else {
            // Uses the local implementation when the service runs in this process.
            IInterface localInterface = iBinder.queryLocalInterface(CustomTabsServiceApi.DESCRIPTOR);
            if(localInterface != null && localInterface instanceof CustomTabsServiceApi) {
                service = (CustomTabsServiceApi) localInterface;
            } else {
                CustomTabsServiceProxy proxy = new CustomTabsServiceProxy();
                proxy.remote = iBinder;
                service = proxy;
            }
        }
        IntentBundlePair client = new IntentBundlePair(3, service, componentName);
        MainActivityHost host = (MainActivityHost)this.activityRef.get();
        // The client is stored only while the activity exists; an initialize failure is ignored
        // and the client kept.
        if(host != null) {
            MainActivity mainActivity = (MainActivity)host;
            mainActivity.customTabsClient = client;
            try {
                ((CustomTabsServiceProxy) service).initialize();
            } catch(RemoteException ignored) {
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        MainActivityHost host = (MainActivityHost)this.activityRef.get();
        if(host != null) {
            MainActivity mainActivity = (MainActivity)host;
            mainActivity.customTabsClient = null;
            mainActivity.customTabsSession = null;
        }
    }
}
