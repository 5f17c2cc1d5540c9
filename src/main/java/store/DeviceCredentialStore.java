package store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.util.UUID;

import app.core.ConnectionSettings;
import model.options.DeviceCredential;
import session.CredentialSession;

/**
 * Keeps this device's serial number and registered credential in the preferences, read through
 * the context of the CredentialSession.
 */
public final class DeviceCredentialStore {

    /** The application that registers. */
    public static final class Settings {
        public String appId = "";
        public String appVersion = "";
    }

    private static final String PREFS_NAME = "device_credential";
    private static DeviceCredentialStore instance;

    public final Settings settings = new Settings();
    /** Address of the registration server. */
    public String registrationServer = "";
    /** The servers, timeout and user agent of the next registration or token request. */
    public ConnectionSettings connectionSettings = new ConnectionSettings();
    private String serialNumber;

    public static synchronized DeviceCredentialStore getInstance() {
        if (instance == null) {
            instance = new DeviceCredentialStore();
            instance.load();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public static String getSerialNumber() {
        return getInstance().serialNumber;
    }

    private SharedPreferences prefs() {
        Context context = CredentialSession.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void load() {
        Context context = CredentialSession.getInstance().getContext();
        SharedPreferences prefs = prefs();
        if (context == null || prefs == null) {
            return;
        }
        settings.appId = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            settings.appVersion = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            settings.appVersion = "";
        }
        serialNumber = prefs.getString("serial_number", null);
    }

    /** Reads the stored values again, giving the device a new serial number when it has none. */
    public void refresh() {
        load();
        SharedPreferences prefs = prefs();
        if (prefs != null && (serialNumber == null || serialNumber.isEmpty())) {
            serialNumber = UUID.randomUUID().toString();
            prefs.edit().putString("serial_number", serialNumber).apply();
        }
    }

    public void setConnectionSettings(ConnectionSettings settings) {
        this.connectionSettings = settings;
        this.registrationServer = settings.registrationServer;
    }

    /** The stored client ID and secret, or null when the device has not registered. */
    public String[] loadCredential() {
        SharedPreferences prefs = prefs();
        String clientId = prefs == null ? null : prefs.getString("client_id", null);
        if (clientId == null) {
            return null;
        }
        return new String[] {clientId, prefs.getString("client_secret", "")};
    }

    public void save(DeviceCredential credential) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString("client_id", credential.clientId)
                    .putString("client_secret", credential.clientSecret).apply();
        }
    }
}
