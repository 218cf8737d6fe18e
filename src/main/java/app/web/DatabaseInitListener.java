/*
 * Glue between the activity and its data sources. A swipe refresh reloads either the stats or the
 * links. A finished settings screen copies the saved preferences onto the activity's fields. A
 * successful auth task connects to the realtime database. On that path it resolves the database
 * URL, gets the database for it, and attaches listeners on the user's entry for the current date
 * and on their s2d node.
 */
package app.web;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.preference.PreferenceManager;
import database.DatabaseComponent;
import database.DatabaseInstance;
import database.DatabaseSetupException;
import dbpath.ParsedUrl;
import dbpath.UrlParser;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.FirebaseApp;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.calradex.iczubak.calradex.MainActivity;

import java.util.Date;

/**
 * One class serves three callbacks; index matters only for onRefresh, where 1 reloads the stats and
 * any other value reloads the links drawer.
 */
public final class DatabaseInitListener implements OnCompleteListener, SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback<ActivityResult> {
    public final int index;
    public final MainActivity activity;

    public DatabaseInitListener(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        switch(this.index) {
            case 1:
                this.activity.loadStats();
                break;
            default:
                this.activity.loadLinks();
        }
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // -1: the settings screen returned OK, so the preferences are reloaded
        if(result.getResultCode() == -1) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.activity);
            Boolean pacific = pref.getBoolean("pref_Pacific", false);
            // The day listener is rebuilt only when the time zone choice actually flips; saving
            // settings with the same value leaves it alone.
            if(this.activity.pacificTime != pacific) {
                this.activity.pacificTime = pacific;
                this.activity.updateDayListener();
            }
            this.activity.autoSubmit = pref.getBoolean("pref_autoSubmit", false);
            this.activity.countDown = pref.getBoolean("pref_countDown", false);
            this.activity.autoReload = pref.getBoolean("pref_autoReload", false);
            // Both numeric settings are stored as strings. A value that is not a whole number
            // makes parseLong or parseInt throw NumberFormatException here, after the earlier
            // fields were already updated.
            this.activity.reloadInterval = Long.parseLong(pref.getString("pref_reloadInterval", "1200000"));
            this.activity.autoAcquire = pref.getBoolean("pref_autoAcquire", false);
            this.activity.continuousInterval = Integer.parseInt(pref.getString("pref_continuous", "8000"));
            this.activity.dingAvail = pref.getBoolean("pref_dingAvail", false);
            this.activity.dingAet = pref.getBoolean("pref_dingAET", false);
        }
    }

    @Override
    public void onComplete(Task task) {
        // A failed task is ignored: no user, date, database or listeners are set.
        if(task.isSuccessful()) {
            this.activity.currentUser = this.activity.firebaseAuth.currentUser;
            // The date key is taken once here from the chosen formatter, and the data listeners
            // below attach to that one day's child.
            this.activity.currentDate = this.activity.pacificTime?this.activity.pacificDateFormat.format(new Date()):this.activity.localDateFormat.format(new Date());
            FirebaseApp app = FirebaseApp.getInstance();
            String firebaseUrl = app.getOptions().getDatabaseUrl();
            if(firebaseUrl == null) {
                if(app.getOptions().getProjectId() == null) {
                    throw new DatabaseSetupException("Failed to get FirebaseDatabase instance: Can't determine Firebase Database URL. Be sure to include a Project ID in your configuration.");
                }
                StringBuilder builder = new StringBuilder("https://");
                builder.append(app.getOptions().getProjectId());
                builder.append("-default-rtdb.firebaseio.com");
                firebaseUrl = builder.toString();
            }
            DatabaseInstance database;
            // The lookup runs under a lock on the DatabaseInstance class, so concurrent callers
            // resolve the instance one at a time.
            synchronized(DatabaseInstance.class) {
                if(TextUtils.isEmpty(firebaseUrl)) {
                    throw new DatabaseSetupException("Failed to get FirebaseDatabase instance: Specify DatabaseURL within FirebaseApp or from your getInstance() call.");
                }
                DatabaseComponent component = app.get(DatabaseComponent.class);
                Preconditions.checkNotNull(component, "Firebase Database component is not present.");
                ParsedUrl parsed = UrlParser.parse(firebaseUrl);
                // The URL must name the database root; a URL with anything after the host, such as
                // one ending in "/users", is rejected.
                if(!parsed.path.isEmpty()) {
                    throw new DatabaseSetupException("Specified Database URL '" + firebaseUrl
                            + "' is invalid. It should point to the root of a Firebase Database but it includes a path: "
                            + parsed.path.toString());
                }
                database = component.get(parsed.repoInfo);
            }
            // database is stored before dataRef is built from it. Both paths read the user's uid,
            // so currentUser must be non-null here, or the uid lookup throws NullPointerException.
            this.activity.database = database;
            this.activity.dataRef = database.getReference("users/" + this.activity.currentUser.profile.uid + "/data/");
            // dataListener is registered for both value and child events on the same date node,
            // and s2dListener likewise on the s2d node, so each receives both kinds of event.
            this.activity.dataRef.child(this.activity.currentDate).addValueListener(this.activity.dataListener);
            this.activity.dataRef.child(this.activity.currentDate).addChildListener(this.activity.dataListener);
            this.activity.database.getReference("users/" + this.activity.currentUser.profile.uid + "/s2d").addValueListener(this.activity.s2dListener);
            this.activity.database.getReference("users/" + this.activity.currentUser.profile.uid + "/s2d").addChildListener(this.activity.s2dListener);
        }
    }
}
