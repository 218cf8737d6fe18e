/*
 * Tests both uses of ActionFunction. One is built with a cancellation signal, a sign-in
 * controller, an executor and a callback, and starts the sign-in flow. The other is built with a
 * RecordStore and a preferences key, and updates a preferences object. The sign-in half runs
 * callbacks inline through Runnable::run, so errors are collected synchronously. The record half
 * shares one MutablePreferences across calls so each test can follow the sets and
 * RecordStore.countKey as values arrive.
 */
package credentials.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.CancellationSignal;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.GetCredentialUnknownException;
import androidx.credentials.playservices.HiddenActivity;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesFactory;

import com.google.android.gms.auth.api.identity.BeginSignInResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tracking.RecordStore;

@RunWith(RobolectricTestRunner.class)
public class ActionFunctionTest {
    /**
     * Built but never created; it only has to act as a context whose started activities the shadow
     * records.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final PendingIntent flow = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
    private final CancellationSignal signal = new CancellationSignal();
    private final List<Object> errors = new ArrayList<>();

    private void signIn(ContextWrapper context) {
        new ActionFunction(signal, new SignInController(context, null), (Executor) Runnable::run, new CredentialManagerCallback<Object, Object>() {
            public void onResult(Object result) {}
            public void onError(Object e) { errors.add(e); }
        }, 0).invoke(new BeginSignInResult(flow));
    }

    @Test
    public void startsHiddenActivityOrReportsWhyNotUnlessCancelled() {
        signIn(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HiddenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(flow, intent.getParcelableExtra("EXTRA_FLOW_PENDING_INTENT"));
        ContextWrapper failing = new ContextWrapper(activity) {
            public void startActivity(Intent i) {
                // On the second failing call the signal is cancelled just before the throw, so
                // that failure happens after cancellation.
                if (!errors.isEmpty()) signal.cancel();
                throw new IllegalStateException();
            }
        };
        signIn(failing);
        // A failed start is expected to reach onError as GetCredentialUnknownException, while a
        // failure after cancellation is not reported, leaving one error.
        assertTrue(errors.get(0) instanceof GetCredentialUnknownException);
        signIn(failing);
        assertEquals(1, errors.size());
    }

    private final RecordStore store = new RecordStore();
    private final MutablePreferences prefs = PreferencesFactory.createMutable();
    private final Preferences.Key a = new Preferences.Key("a"), b = new Preferences.Key("b");

    private void record(String value, Preferences.Key key) {
        new ActionFunction(store, value, key.getName(), key, 1).invoke(prefs);
    }

    @Test
    public void newValuesJoinTheSetAndAreCountedUpTo30() {
        // Two new values under key a both join its set and bring the count to 2.
        record("x", a);
        record("y", a);
        assertEquals(Set.of("x", "y"), prefs.get(a));
        assertEquals(2L, prefs.get(RecordStore.countKey));
        // From 29, the next value makes 30, which is expected to clear the earlier sets and
        // restart the count at 1 with only z kept.
        prefs.set(RecordStore.countKey, 29L);
        record("z", b);
        assertNull(prefs.get(a));
        assertEquals(Set.of("z"), prefs.get(b));
        assertEquals(1L, prefs.get(RecordStore.countKey));
    }

    @Test
    public void aRepeatedLastValueMovesToThisKeysSet() {
        // Recording the last value again under another key moves it: a is left with an empty set
        // rather than none, and the count is not raised.
        record("x", a);
        record("x", b);
        assertEquals(Set.of(), prefs.get(a));
        assertEquals(Set.of("x"), prefs.get(b));
        assertEquals(1L, prefs.get(RecordStore.countKey));
    }
}
