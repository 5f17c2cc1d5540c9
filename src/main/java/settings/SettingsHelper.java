package settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Writes values into one named preferences file of the app.
 */
public final class SettingsHelper {
    private final Context context;
    private final String name;

    public SettingsHelper(@NonNull Context context, @NonNull String name) {
        this.context = context;
        this.name = name;
    }

    public void save(@Nullable String value, @NonNull String key) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
