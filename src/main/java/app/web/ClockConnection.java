/*
 * Connects the activity to the clock service. On connect it stores the binder's clock on the
 * activity and sets the flag. On disconnect only the flag is cleared, so activity.clock keeps the
 * last clock.
 */
package app.web;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.calradex.iczubak.calradex.MainActivity;

/**
 * Hands the bound clock service to the activity; clockEnabled tells whether it can be used.
 */
public final class ClockConnection implements ServiceConnection {
    public final int index;
    public final MainActivity activity;

    public ClockConnection(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast assumes the binder is a ClockBinder; any other binder throws
        // ClassCastException.
        this.activity.clock = ((ClockBinder) iBinder).clock;
        this.activity.clockEnabled = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.clockEnabled = false;
    }
}
