package v6;

import androidx.annotation.Nullable;

import settings.SecurePrefs;

/**
 * Reads and writes the user settings of the business-printer module through SecurePrefs; making
 * one seeds the settings' first values.
 */
public final class UserInfoReader {
    public UserInfoReader() {
        new SecurePrefs();
    }

    @Nullable
    public String get(String key) {
        return SecurePrefs.getString(key);
    }

    public void put(String key, @Nullable String value) {
        SecurePrefs.putSecureString(key, value);
    }
}
