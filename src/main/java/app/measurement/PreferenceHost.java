package app.measurement;

import android.content.SharedPreferences;

/** Holds the preferences that a stored value is read from and written to. */
public interface PreferenceHost {
    SharedPreferences getPreferences();
}
