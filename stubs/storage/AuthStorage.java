// Stands in for Firebase Auth's user store: the app's preferences the signed-in user is kept in.
package storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class AuthStorage {
    public final SharedPreferences preferences;

    public AuthStorage(Context context) {
        this.preferences = context.getSharedPreferences("com.google.firebase.auth.api.Store.[DEFAULT]", Context.MODE_PRIVATE);
    }
}
