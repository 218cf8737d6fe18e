/*
 * Implements a Kotlin one-argument function whose behaviour is chosen by kind, with the four
 * constructor objects cast to different types in each branch. Kind 0 receives a BeginSignInResult.
 * Unless cancelled, it starts HiddenActivity with the result's pending intent and the controller's
 * result receiver, and reports a failed launch through a callback run on the executor. Every other
 * kind edits a MutablePreferences, adding a value to a string set under setKey while tracking the
 * last value and a counter stored under RecordStore's keys.
 */
package credentials.bridge;

import kotlin.jvm.functions.Function1;

import androidx.credentials.CredentialManagerCallback;

import storage.StoreReader;

import signin.CallbackRunnable;
import signin.CancellationChecks;

import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;

import androidx.credentials.playservices.HiddenActivity;

import com.google.android.gms.auth.api.identity.BeginSignInResult;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import intents.ReceiverIntents;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.Executor;

import tracking.RecordStore;

import kotlin.Unit;

public final class ActionFunction implements Function1 {
    /**
     * kind picks the branch in invoke and so decides what first through fourth must hold. Wrong
     * types fail with ClassCastException there.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ActionFunction(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: {
                final BeginSignInResult result = (BeginSignInResult) arg;
                final CancellationSignal cancellationSignal = (CancellationSignal) first;
                SignInController provider = (SignInController) second;
                Context context = provider.context;
                final Executor executor = (Executor) third;
                final CredentialManagerCallback callback = (CredentialManagerCallback) fourth;
                // Cancellation is checked before the launch and again in the catch, so a cancelled
                // request never gets the failure callback.
                if (!CancellationChecks.isCancelled(cancellationSignal)) {
                    Intent intent = new Intent(context, HiddenActivity.class);
                    ReceiverIntents.attach(provider.resultReceiver, intent, "BEGIN_SIGN_IN");
                    intent.putExtra("EXTRA_FLOW_PENDING_INTENT", result.getPendingIntent());
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        if (!CancellationChecks.isCancelled(cancellationSignal)) {
                            // The callback is delivered on the caller's executor, not on the
                            // thread where the launch failed.
                            executor.execute(new CallbackRunnable(callback, 8));
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                RecordStore store = (RecordStore) first;
                String value = (String) second;
                String keyName = (String) third;
                Preferences.Key setKey = (Preferences.Key) fourth;
                MutablePreferences preferences = (MutablePreferences) arg;
                Preferences.Key lastKey = RecordStore.lastValueKey;
                // Repeats of the last recorded value skip the counter entirely. An absent last
                // value reads as "".
                if (((String) StoreReader.getOrDefault(preferences, lastKey, "")).equals(value)) {
                    Preferences.Key storedKey = store.findKey(preferences, value);
                    // A repeat changes something only when the value is currently found under a
                    // differently named key. It is then removed from there and added to the set
                    // under setKey.
                    if (storedKey != null && !storedKey.getName().equals(keyName)) {
                        synchronized (store) {
                            store.removeValue(preferences, value);
                            HashSet<Object> set = new HashSet<>((Collection<?>) StoreReader.getOrDefault(preferences, setKey, new HashSet<>()));
                            set.add(value);
                            preferences.set(setKey, set);
                        }
                    }
                } else {
                    Preferences.Key countKey = RecordStore.countKey;
                    long count = (Long) StoreReader.getOrDefault(preferences, countKey, 0L);
                    // Stored entries are cleaned up once the count reaches 30
                    long newCount = count + 1L == 30L ? store.cleanUp(preferences) : count;
                    HashSet<Object> set = new HashSet<>((Collection<?>) StoreReader.getOrDefault(preferences, setKey, new HashSet<>()));
                    set.add(value);
                    preferences.set(setKey, set);
                    preferences.set(countKey, newCount + 1L);
                    preferences.set(lastKey, value);
                }
                // This branch returns null, unlike kind 0, which returns Unit.INSTANCE.
                return null;
            }
        }
    }
}
