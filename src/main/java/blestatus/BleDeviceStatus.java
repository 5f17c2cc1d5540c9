package blestatus;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import device.BleDevice;
import deviceinfo.DeviceInfo;
import proximity.ProximityState;

/**
 * A printer found by BLE scan, with the signal strengths received from it; while monitored, its
 * proximity is judged every 500 ms from the readings of that period and reported to the callback.
 * It is the business module's device under the name the BLE screens use: its subclass
 * bledevice.BleDevice is what the print library's factory creates.
 */
public class BleDeviceStatus extends BleDevice {

    /** Receives the judged proximity of a monitored device. */
    public interface ProximityCallback {
        void onProximityChanged(@NonNull BleDeviceStatus status, @NonNull ProximityState state, int errorCode);

        void onProximityLost(@NonNull BleDeviceStatus status, int errorCode);
    }

    /** Readings are judged in periods of this length. */
    public static final long JUDGE_PERIOD_MS = 500L;
    /** A device that sends nothing for this long is lost. */
    public static final long LOST_TIME_MS = 3000L;

    @Nullable
    public volatile ProximityCallback proximityCallback = null;
    /** The corrected RSSI from which the device counts as touched; each band below is 10 lower. */
    public int touchLikeRssiDistance = 0;
    @Nullable
    public volatile ProximityState nearType = null;
    /** The received signal strengths, corrected. */
    @NonNull
    public final DeviceInfo info = new DeviceInfo();

    @Nullable
    private Timer proximityTimer = null;
    private int judgedCount = 0;
    private long lastReadingTime = 0;

    public BleDeviceStatus(@Nullable HashMap<String, String> map) {
        super(map);
    }

    @Nullable
    public String getBluetoothAddress() {
        return mMap.get("BluetoothAddress");
    }

    /** A value of the device's advertisement, or null. */
    @Nullable
    public String getAdvertiseValue(@NonNull String key) {
        return mMap.get(key);
    }

    public void addRssi(int rssi) {
        synchronized (info.items) {
            info.items.add(rssi);
            lastReadingTime = System.currentTimeMillis();
        }
    }

    /**
     * Starts judging the proximity; the same judgement serves every chip type and mode.
     */
    public synchronized void startProximityMonitoring(@Nullable String chipType, boolean continuous) {
        stopProximityMonitoring();
        synchronized (info.items) {
            judgedCount = info.items.size();
            lastReadingTime = System.currentTimeMillis();
        }
        proximityTimer = new Timer();
        proximityTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                judgeProximity();
            }
        }, JUDGE_PERIOD_MS, JUDGE_PERIOD_MS);
    }

    public synchronized void stopProximityMonitoring() {
        if (proximityTimer != null) {
            proximityTimer.cancel();
            proximityTimer = null;
        }
    }

    /** Averages the readings of the last period: no reading is UNKNOWN, none for 3 s is lost. */
    public void judgeProximity() {
        List<Integer> readings;
        long silence;
        synchronized (info.items) {
            readings = new ArrayList<>(info.items.subList(judgedCount, info.items.size()));
            judgedCount = info.items.size();
            silence = System.currentTimeMillis() - lastReadingTime;
        }
        ProximityCallback callback = proximityCallback;
        if (readings.isEmpty()) {
            if (silence >= LOST_TIME_MS) {
                stopProximityMonitoring();
                nearType = null;
                if (callback != null) {
                    callback.onProximityLost(this, 0);
                }
            } else if (callback != null) {
                callback.onProximityChanged(this, ProximityState.UNKNOWN, 0);
            }
            return;
        }
        int sum = 0;
        for (int rssi : readings) {
            sum += rssi;
        }
        int average = sum / readings.size();
        ProximityState state;
        if (average >= touchLikeRssiDistance) {
            state = ProximityState.TOUCH_LIKE;
        } else if (average >= touchLikeRssiDistance - 10) {
            state = ProximityState.IMMEDIATE;
        } else if (average >= touchLikeRssiDistance - 20) {
            state = ProximityState.NEAR;
        } else {
            state = ProximityState.FAR;
        }
        nearType = state;
        if (callback != null) {
            callback.onProximityChanged(this, state, 0);
        }
    }

    /** Whether the device was found by BLE scan (it has a Bluetooth address). */
    public boolean isBleDevice() {
        String address = getBluetoothAddress();
        return address != null && !address.isEmpty();
    }

    /** Marks the device as found over Wi-Fi Direct. */
    public void setWifiDirect(boolean wifiDirect) {
        mMap.put("WifiDirect", wifiDirect ? "1" : "0");
    }
}
