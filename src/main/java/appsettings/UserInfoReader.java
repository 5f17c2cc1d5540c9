package appsettings;

import androidx.annotation.Nullable;

import v6.PrefValueStore;

/**
 * Reads the business-printer module's internal values (BLE chip type, RSSI corrections) from the
 * value store the screens write them to; the two RSSI values have their first values here.
 */
public final class UserInfoReader {
    @Nullable
    public String getValue(String key) {
        String value = PrefValueStore.getValue(key, null);
        if (value == null && "bleRssiOffset".equals(key)) {
            return "0";
        }
        if (value == null && "bleTouchLikeRssiDistance".equals(key)) {
            return "-45";
        }
        return value;
    }
}
