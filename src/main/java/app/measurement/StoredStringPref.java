/*
 * Caches one string preference under a non-empty key. getValue reads from the host's
 * SharedPreferences on its first call only, and setValue writes through with apply and updates the
 * cached value.
 */
package app.measurement;

import android.content.SharedPreferences;

import androidx.annotation.WorkerThread;

import com.google.android.gms.common.internal.Preconditions;

/**
 * A lazily loaded preference
 */
public final class StoredStringPref {

    public final String key;
    public final PreferenceHost host;
    public boolean loaded;
    public String value;

    public StoredStringPref(PreferenceHost host, String key) {
        this.host = host;
        Preconditions.checkNotEmpty(key);
        this.key = key;
    }

    @WorkerThread
    public final String getValue() {
        if (!this.loaded) {
            this.loaded = true;
            // A null result is cached as well, so a missing key is not read again on later calls.
            this.value = this.host.getPreferences().getString(this.key, null);
        }
        return this.value;
    }

    @WorkerThread
    public final void setValue(String value) {
        SharedPreferences.Editor editor = this.host.getPreferences().edit();
        editor.putString(this.key, value);
        editor.apply();
        this.value = value;
    }
}
