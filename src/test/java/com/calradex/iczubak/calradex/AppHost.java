/*
 * start prepares the process-wide fakes in a fixed order, then builds MainActivity through create,
 * start and resume. signedIn and read build on await, which pumps the main looper until a
 * condition holds, because sign-in and database answers arrive later.
 */
package com.calradex.iczubak.calradex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import database.DataSnapshot;
import database.DatabaseFailure;
import database.DatabaseListener;
import database.DatabaseReference;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The Robolectric host that the tests and the start command share: the local sign-in service, a
 * fresh Firebase app (its in-memory database), the clock service bound, no Chrome to bind, and a
 * media player that plays the ding.
 */
public final class AppHost {
    public static ActivityController<MainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        SignInHost.install();
        // The old default app is cleared first, because initializing a second default FirebaseApp
        // in one process throws, and each test wants a fresh database.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
        ShadowApplication shadowApp = shadowOf(app);
        // Binding the custom tabs service then fails, so the activity runs without it.
        shadowApp.declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        CalraDexClock clock = Robolectric.setupService(CalraDexClock.class);
        // Maps the clock's component to its binder, so a bind from the activity delivers the
        // ClockBinder to ClockConnection.
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, CalraDexClock.class), clock.onBind(null));
        // Every media source reports a 200 ms clip with no preparation delay, so the ding in
        // ClockReceiver has something to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Starts MainActivity and waits until its sign-in has opened the database. */
    public static MainActivity signedIn() {
        MainActivity activity = start().get();
        await(() -> activity.dataRef != null);
        return activity;
    }

    /** The value stored at ref, as the database hands it to a listener. */
    public static Object read(DatabaseReference ref) {
        // Slot 0 holds the value and slot 1 marks that an answer came. This tells a null value,
        // meaning nothing stored, apart from no answer yet.
        Object[] value = {null, null};
        ref.readOnce(new DatabaseListener() {
            public void onData(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            public void onCancelled(DatabaseFailure failure) {
            }
        });
        // A cancelled read never sets slot 1, so it ends in the timeout.
        await(() -> value[1] != null);
        return value[0];
    }

    /** Runs the main looper until done holds; sign-in and sign-out answer on background threads. */
    public static void await(BooleanSupplier done) {
        // The deadline is ten seconds away. Each pass idles the main looper, checks the condition,
        // then sleeps 10 ms so background threads can post.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }
}
