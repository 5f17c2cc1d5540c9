package v6;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import j8.AppContextHolder;

/**
 * String settings of the business-printer module (guide shown, WebDAV port, PDF detail state ...),
 * kept in one preferences file of the application.
 */
public final class PrefValueStore {

    /** The application's settings file, the one SecurePrefs opens; opened with the application context. */
    public static SharedPreferences preferences = (AppContextHolder.appContext == null) ? null
            : AppContextHolder.appContext.getSharedPreferences("Opal", Context.MODE_PRIVATE);

    /** The stored value of key, or defaultValue when none is stored. */
    @Nullable
    public static String getValue(String key, @Nullable String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /** Stores value under key; a null value removes the key. Returns whether it was written. */
    public static boolean setValue(String key, @Nullable String value) {
        return preferences.edit().putString(key, value).commit();
    }
}
