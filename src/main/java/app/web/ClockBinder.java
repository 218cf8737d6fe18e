/*
 * Binder that carries a clock object, so whoever receives the binder can reach that clock through
 * its field.
 */
package app.web;

import android.os.Binder;

import com.calradex.iczubak.calradex.CalraDexClock;

public final class ClockBinder extends Binder {
    public final CalraDexClock clock;

    public ClockBinder(CalraDexClock clock) {
        this.clock = clock;
    }
}
