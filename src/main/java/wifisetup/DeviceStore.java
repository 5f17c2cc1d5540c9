package wifisetup;

import android.net.wifi.WifiConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;

/**
 * Wi-Fi 復帰の対象デバイスを保持する<br>
 * QRコード読み取りで接続先を変えたとき、見つかったデバイスをここに置く
 */
public final class DeviceStore implements WifiSetupListener {

    /** Whether printing has to switch the phone back to the target device's network first. */
    public enum ConnectionState {
        NOT_NEED,
        NEED,
        IMPOSSIBLE_DUE_TO_ONETIME_SSID
    }

    /** Told once how a reconnect to the target network ended. */
    public interface Callback {
        void onReconnectResult(UpdateStatus result);
    }

    /** A Wi-Fi network by SSID; the suggestion carries what joining it again needs. */
    public static final class SavedNetwork {
        @Nullable
        public Suggestion suggestion;
    }

    public static final class Suggestion {
        @Nullable
        public String ssid;
        @Nullable
        public String passphrase;
    }

    private static final DeviceStore INSTANCE = new DeviceStore();

    /** Wi-Fi 復帰の対象デバイス */
    @Nullable
    public CNMLDevice device;

    /** The network before the switch to the device, and the device's network after it. */
    @Nullable
    public SavedNetwork previousNetwork;
    @Nullable
    public SavedNetwork changedNetwork;
    public boolean reconnectAllowed;
    /** When the phone was switched to the device's network; 0 when unknown. */
    public long lastSwitchTime;
    @Nullable
    public Callback callback;
    @Nullable
    public WifiSetupListener restoreListener;
    public boolean restoring;
    public long restoreStartTime;

    private DeviceStore() {
    }

    public synchronized void reset() {
        device = null;
        previousNetwork = null;
        changedNetwork = null;
        reconnectAllowed = false;
        lastSwitchTime = 0L;
        cancelPending();
    }

    /** Drops a restore still waiting for its result. */
    public synchronized void cancelPending() {
        restoring = false;
        restoreListener = null;
    }

    /** The result of a connect this store asked for: a restore, or else a reconnect. */
    @Override
    public void onSetupResult(UpdateStatus result) {
        WifiSetupListener listener;
        Callback target;
        synchronized (this) {
            listener = restoring ? restoreListener : null;
            target = restoring ? null : callback;
            if (!restoring) {
                callback = null;
            }
            restoring = false;
            restoreListener = null;
        }
        if (listener != null) {
            listener.onSetupResult(result);
        }
        if (target != null) {
            target.onReconnectResult(result);
        }
    }

    @Nullable
    public static String ssidOf(@Nullable SavedNetwork network) {
        return network != null && network.suggestion != null ? network.suggestion.ssid : null;
    }

    /** The phone's saved configuration for the network, matched by SSID without quotes. */
    @Nullable
    public static WifiConfiguration findConfiguration(@Nullable SavedNetwork network) {
        return WifiUtil.findConfig(ssidOf(network));
    }

    @NonNull
    public static DeviceStore getInstance() {
        return INSTANCE;
    }
}
