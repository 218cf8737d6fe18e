/*
 * A self-rescheduling tick on the clock's handler. Each run derives whole seconds from the clock's
 * timing fields, updates the notification and the broadcast, then posts itself again a second
 * later. Removing it from the handler stops the ticks.
 */
package tasks;

import android.content.Intent;
import android.os.SystemClock;

import com.calradex.iczubak.calradex.CalraDexClock;
import com.calradex.iczubak.calradex.MainActivity;

/**
 * Runs each second while the clock runs: updates the time spent, shows it as the notification
 * title and broadcasts it, in seconds, to the activity's clock receiver.
 */
public final class TickRunnable implements Runnable {
    public final CalraDexClock clock;
    public final int index;

    public TickRunnable(CalraDexClock clock, int index) {
        this.clock = clock;
        this.index = index;
    }

    @Override
    public final void run() {
        CalraDexClock clock = this.clock;
        clock.elapsedMillis = SystemClock.uptimeMillis() - clock.startMillis;
        // pausedMillis holds the time banked before the current run. With 61500 banked and 3600
        // elapsed, 65100 ms truncates to 65 seconds, shown as 1:05.
        int seconds = (int) ((clock.pausedMillis + clock.elapsedMillis) / 1000);
        clock.notificationBuilder.setContentTitle(seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60);
        clock.notificationManager.notify(1914, clock.notificationBuilder.build());
        // setPackage keeps the broadcast inside this app.
        clock.sendBroadcast(new Intent(MainActivity.BROADCAST_ACTION).setPackage(clock.getPackageName()).putExtra("seconds", seconds));
        clock.handler.postDelayed(this, 1000);
    }
}
