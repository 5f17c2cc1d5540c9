package store;

import settings.SecurePrefs;

/**
 * Stores setting values in the app preferences; keys that SecurePrefs encrypts are saved encrypted.
 */
public class SettingStore {
    public String getValue(String key) {
        return SecurePrefs.getString(key);
    }

    public void putValue(String key, String value) {
        SecurePrefs.putSecureString(key, value);
    }
}
