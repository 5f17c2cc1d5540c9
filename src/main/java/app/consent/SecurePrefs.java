package app.consent;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import app.net.NetworkUtils;
import app.prefs.AnalyticsLoggerBase;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Password saving SharedPreferences wrapper
 */
public final class SecurePrefs extends AnalyticsLoggerBase {

    /**
     * @param context the context
     * @return the encrypted preferences or null
     */
    @Nullable
    public static SharedPreferences openSecurePreferences(Context context) {
        // On any IO or security failure, the backing file is cleared and creation is retried once.
        try {
            return EncryptedSharedPreferences.create(
                    "WifiSettingsPermanentConfirmRecorded",
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

        } catch (IOException | GeneralSecurityException e) {
            // Clear the stored preferences and retry once
            context.getSharedPreferences("WifiSettingsPermanentConfirmRecorded", Context.MODE_PRIVATE).edit().clear().apply();
            // Clearing the plain file of the same name drops every stored value, not only the
            // Wi-Fi credentials.
            try {
                return EncryptedSharedPreferences.create(
                        "WifiSettingsPermanentConfirmRecorded",
                        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                        context,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

            } catch (IOException | GeneralSecurityException eRm) {
                e.toString();
                eRm.toString();
                // Callers must handle null when both attempts fail.
                return null;

            }
        }
    }

    /**
     * Remove the stored SSID and password
     * @param context the context
     */
    public static void clearWifiCredentials(Context context) {
        SharedPreferences preferences = openSecurePreferences(context);
        if (preferences != null) {
            // Both keys are removed only when both are present; a lone SSID or password is kept.
            if (preferences.contains("preference_key_ssid") && preferences.contains("preference_key_password")) {
                SharedPreferences.Editor spe = preferences.edit();
                spe.remove("preference_key_ssid");
                spe.remove("preference_key_password");
                // apply writes asynchronously, so a read from another process may still see the
                // old values.
                spe.apply();
            }
        }
    }

    /**
     * Drops the stored SSID and password when the phone is on another network than the stored one,
     * so a later setup does not offer the credentials of a network it has left.
     * @param context the context
     */
    public static void updateNetworkInfo(Context context) {
        SharedPreferences preferences = openSecurePreferences(context);
        if (preferences != null) {
            String savedSsid = preferences.getString("preference_key_ssid", null);
            String ssid = NetworkUtils.getWifiSsid(context);
            if (savedSsid != null && ssid != null && !NetworkUtils.ssidMatches(savedSsid, ssid)) {
                clearWifiCredentials(context);
            }
        }
    }

    public SecurePrefs(Context context, String suffix) {
        super(context, suffix);
    }
}
