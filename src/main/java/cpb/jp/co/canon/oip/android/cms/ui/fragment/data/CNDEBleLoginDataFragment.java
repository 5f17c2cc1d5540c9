/*
 * Scans for Bluetooth LE advertisements for a login screen and watches how close the advertising
 * devices are. A scan runs either directly or on a background thread that restarts it in short
 * cycles; a stored chip-type setting picks which. Each qualifying advertisement becomes a
 * BleDevice in discoveredDevices, is fed RSSI readings, and gets proximity monitoring. Proximity
 * callbacks either report to registered item listeners or, for a TOUCH_LIKE reading with no
 * target, pass the device address to the login fragment. scanStopped, targetMode and targetDevice
 * are read by scan callbacks and the scan thread, so they are set before a scan starts and reset
 * when it stops.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.data;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cpb.jp.co.canon.android.cnml.ui.data.CNMLBaseDataFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBLELoginFragment;
import bledevice.BleDevice;
import util.ViewUtil;
import blestatus.BleDeviceStatus;
import feature.FeatureUtil;
import j8.AppContextHolder;
import n7.SelectDeviceTask;
import deviceinfo.DeviceInfo;
import chipcheck.ChipCheckTask;
import proximity.ProximityState;
import v4.LocationPermissionUtil;
import appsettings.UserInfoReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;

@TargetApi(21)
public class CNDEBleLoginDataFragment extends CNMLBaseDataFragment<CNMLDevice> {

    /**
     * Set by the owner; the TOUCH_LIKE path casts it to CNDEBLELoginFragment, so another
     * implementation would fail there.
     */
    @Nullable
    public LoginListener loginListener = null;

    /**
     * Filled by onScanResult, searched by findDeviceByAddress and emptied by stopScanDevices;
     * duplicate entries are kept out by an indexOf check that depends on BleDevice equality.
     */
    @NonNull
    public final List<BleDevice> discoveredDevices = new ArrayList<>();

    /**
     * Devices whose proximity monitoring has started; being in this list keeps onScanResult from
     * starting monitoring for the same device twice.
     */
    @NonNull
    public final List<BleDevice> proximityDevices = new ArrayList<>();

    /**
     * Collects devices reported at NEAR or closer while no target is set; code here only adds to
     * it and clears it.
     */
    @NonNull
    public final List<BleDevice> pendingDevices = new ArrayList<>();

    /**
     * When non-null, proximity changes go to the item listeners instead of starting a login, and
     * only the device with this address is monitored.
     */
    @Nullable
    public BleDevice targetDevice = null;

    /**
     * Non-null while a scan is registered; both start methods do nothing while it is set, so it
     * also blocks a second start.
     */
    @Nullable
    public BleScanCallback scanCallback = null;
    /**
     * In target mode a fixed RSSI offset is used, proximity changes never start a login, and
     * onProximityLost only acts in this mode.
     */
    public boolean targetMode = false;
    /**
     * Checked several times in onScanResult so that results arriving after stopScanDevices are
     * dropped.
     */
    public boolean scanStopped = false;

    /**
     * Supplies the chip-type setting and the fallback RSSI offset and touch distance, all read as
     * strings.
     */
    @NonNull
    public final UserInfoReader preferences = new UserInfoReader();

    /**
     * Shared by every startScan call in this class; each call passes a null filter list, so all
     * advertisements reach the callback.
     */
    @NonNull
    public final ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(2).build();

    /**
     * Runs a ChipCheckTask 100 ms after the first usable reading while the chip type is still
     * "UNDETERMINED"; each start replaces the previous timer.
     */
    @Nullable
    public Timer normalCheckTimer = null;

    /**
     * Only cancelled, in stopScanDevices.
     */
    @Nullable
    public Timer secondaryTimer = null;

    /**
     * The scan task loops only while this field still points at its own thread, so clearing or
     * replacing the field ends the old loop.
     */
    @Nullable
    public Thread reRegistrationThread = null;
    /**
     * Keeps a second chip check from being scheduled; only stopScanDevices resets it.
     */
    public boolean chipCheckInProgress = false;
    /**
     * Read by the scan thread in its loop condition and after each stop; startReRegistrationScan
     * resets it before starting a new thread.
     */
    public boolean reRegistrationStopped = false;

    /**
     * Guards the read of loginListener and the handoff to the login fragment in the TOUCH_LIKE
     * path.
     */
    @NonNull
    public final Object lock = new Object();

    /**
     * Has no methods; where it is used it is cast to CNDEBLELoginFragment.
     */
    public interface LoginListener {
    }

    /**
     * A new instance is attached to each BleDevice when its proximity monitoring starts.
     */
    public class ProximityListener implements BleDeviceStatus.ProximityCallback {

        /**
         * With a target device, each change reaches every listener as event 0 with the device and
         * result code, and nothing else happens.
         */
        @Override
        public void onProximityChanged(@NonNull BleDeviceStatus device, @NonNull ProximityState proximity, int resultCode) {
            if (CNDEBleLoginDataFragment.this.targetDevice != null) {
                if (CNDEBleLoginDataFragment.this.getListenerCount() > 0) {
                    for (CNMLBaseDataFragment.ItemListener<CNMLDevice> listener : CNDEBleLoginDataFragment.this.listeners) {
                        if (listener != null) {
                            listener.onItemChanged(CNDEBleLoginDataFragment.this, 0, device, resultCode);
                        }
                    }
                    return;
                }
                return;
            }
            // With no target, changes are ignored in target mode and whenever the result code is
            // not 0.
            if (CNDEBleLoginDataFragment.this.targetMode) {
                return;
            }
            if (resultCode != 0) {
                return;
            }
            // NEAR, IMMEDIATE and TOUCH_LIKE mark the device pending; only TOUCH_LIKE goes on to
            // select it.
            if (proximity == ProximityState.TOUCH_LIKE || proximity == ProximityState.IMMEDIATE || proximity == ProximityState.NEAR) {
                synchronized (CNDEBleLoginDataFragment.this.pendingDevices) {
                    if (!CNDEBleLoginDataFragment.this.pendingDevices.contains(device)) {
                        CNDEBleLoginDataFragment.this.pendingDevices.add((BleDevice) device);
                    }
                }
                if (proximity == ProximityState.TOUCH_LIKE) {
                    synchronized (CNDEBleLoginDataFragment.this.lock) {
                        LoginListener listener = CNDEBleLoginDataFragment.this.loginListener;
                        if (listener != null) {
                            // The device's callback and the fragment's data listener are detached
                            // first, so later readings cannot start a second selection. The
                            // address is then posted to the login fragment's handler, so
                            // SelectDeviceTask runs on that handler's thread.
                            device.proximityCallback = null;
                            CNDEBLELoginFragment loginFragment = (CNDEBLELoginFragment) listener;
                            loginFragment.setDataListener(null);
                            String address = device.getAddress();
                            loginFragment.handler.post(new SelectDeviceTask(loginFragment, address));
                        }
                    }
                }
            }
        }

        /**
         * Acts only in target mode with no target device set; it drops the lost device from
         * proximityDevices.
         */
        @Override
        public void onProximityLost(@NonNull BleDeviceStatus device, int resultCode) {
            if (!CNDEBleLoginDataFragment.this.targetMode || CNDEBleLoginDataFragment.this.targetDevice != null) {
                return;
            }
            synchronized (CNDEBleLoginDataFragment.this.proximityDevices) {
                int index = CNDEBleLoginDataFragment.this.proximityDevices.indexOf(device);
                if (index > -1) {
                    CNDEBleLoginDataFragment.this.proximityDevices.remove(index);
                }
                // Listeners hear event 1 with a null item only once the last monitored device is
                // gone, not for each device lost.
                if (CNDEBleLoginDataFragment.this.proximityDevices.size() == 0 && CNDEBleLoginDataFragment.this.getListenerCount() > 0) {
                    for (CNMLBaseDataFragment.ItemListener<CNMLDevice> listener : CNDEBleLoginDataFragment.this.listeners) {
                        if (listener != null) {
                            listener.onItemChanged(CNDEBleLoginDataFragment.this, 1, null, resultCode);
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered with the system scanner by both scan paths; one instance per start, kept in
     * scanCallback.
     */
    public class BleScanCallback extends ScanCallback {

        /**
         * Each result passes three stages: it may add a new device, it feeds an RSSI reading to a
         * known device, and then it either starts a chip check or starts proximity monitoring.
         */
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (CNDEBleLoginDataFragment.this.scanStopped) {
                return;
            }
            if (result == null) {
                CNMLACmnLog.outObjectInfo(2, this, "onScanResult", "[エラー]Advertise取得値不正");
                return;
            }
            ScanRecord scanRecord = result.getScanRecord();
            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();
            // A result without a scan record or device skips all stages and reaches the error log
            // at the end.
            if (scanRecord != null && device != null) {
                if (!LocationPermissionUtil.hasOipUuid(scanRecord)) {
                    CNMLACmnLog.outObjectInfo(2, this, "onScanResult", "[エラー]OIPデバイスのUUIDが無い");
                    return;
                }
                // A device is built only for a target advertisement whose address is not yet in
                // discoveredDevices.
                if (LocationPermissionUtil.isTargetAdvertise(scanRecord)
                        && CNDEBleLoginDataFragment.findDeviceByAddress(CNDEBleLoginDataFragment.this, device) == null) {
                    CNDEBleLoginDataFragment fragment = CNDEBleLoginDataFragment.this;
                    HashMap<String, String> values = new HashMap<>();
                    String bluetoothAddress = device.getAddress();
                    if (!CNMLJCmnUtil.isEmpty(bluetoothAddress)) {
                        values.put("BluetoothAddress", bluetoothAddress);
                    }
                    String macAddress = LocationPermissionUtil.getMacAddress(scanRecord);
                    if (!CNMLJCmnUtil.isEmpty(macAddress)) {
                        values.put("MACAddress", macAddress);
                    }
                    String deviceName = device.getName();
                    if (!CNMLJCmnUtil.isEmpty(deviceName)) {
                        values.put("BLEDeviceName", deviceName);
                    }
                    String macAddress2 = values.get("MACAddress");
                    String bluetoothAddress2 = values.get("BluetoothAddress");
                    String deviceName2 = values.get("BLEDeviceName");
                    // All three values are required; for example, an advertisement with a
                    // Bluetooth address and MAC address but no device name gives no BleDevice, so
                    // the lookup below finds nothing and the result is dropped.
                    if (!CNMLJCmnUtil.isEmpty(macAddress2) && !CNMLJCmnUtil.isEmpty(bluetoothAddress2) && !CNMLJCmnUtil.isEmpty(deviceName2)) {
                        BleDevice newDevice = new BleDevice(values);
                        if (fragment.discoveredDevices.indexOf(newDevice) < 0) {
                            fragment.discoveredDevices.add(newDevice);
                            if (AppContextHolder.debugMode) {
                                String chipSet = fragment.preferences.getValue("AdvertiseBleChipType");
                                CNMLACmnLog.outObjectInfo(2, fragment, "discoverPeripheral",
                                        "Advertiseで見つかったデバイスリストに追加成功 macAddress:" + macAddress2
                                                + " bluetoothAddress:" + bluetoothAddress2
                                                + " deviceName:" + deviceName2
                                                + "chipSet:" + chipSet);
                            }
                        }
                    }
                }
                // Rechecked so that a stop made while the stages above ran drops the rest of this
                // result.
                if (CNDEBleLoginDataFragment.this.scanStopped) {
                    return;
                }
                CNMLACmnLog.outObjectInfo(2, this, "onScanResult", "rssi:[" + rssi + "]");
                BleDevice deviceStatus = CNDEBleLoginDataFragment.findDeviceByAddress(CNDEBleLoginDataFragment.this, device);
                // A reading is used only for a known device and a nonzero RSSI.
                if (deviceStatus != null && rssi != 0) {
                    int rssiOffset;
                    // Outside target mode the device's own offset is used, or the "bleRssiOffset"
                    // preference when the device has none; for example, an RSSI of -60 with an
                    // offset of 5 stores -65.
                    if (CNDEBleLoginDataFragment.this.targetMode) {
                        rssiOffset = ViewUtil.defaultRssiOffset;
                    } else {
                        String offsetValue = LocationPermissionUtil.getRssiOffset(deviceStatus);
                        rssiOffset = CNMLJCmnUtil.stringToInt(offsetValue == null
                                ? CNDEBleLoginDataFragment.this.preferences.getValue("bleRssiOffset") : offsetValue);
                    }
                    deviceStatus.addRssi(rssi - rssiOffset);
                    String chipSet = CNDEBleLoginDataFragment.this.preferences.getValue("AdvertiseBleChipType");
                    // While the chip type is undetermined, readings are stored but no monitoring
                    // starts; a chip check is scheduled instead.
                    if ("UNDETERMINED".equals(chipSet)) {
                        CNMLACmnLog.outObjectInfo(2, this, "onLeScan", "チップ未判定");
                        if (!CNDEBleLoginDataFragment.this.chipCheckInProgress) {
                            CNMLACmnLog.outObjectInfo(2, this, "onLeScan", "チップ判定開始");
                            CNDEBleLoginDataFragment fragment = CNDEBleLoginDataFragment.this;
                            CNMLACmnLog.outObjectMethod(2, fragment, "checkChipType");
                            // The flag is set before the timer is scheduled, so later results in
                            // the same scan do not schedule again.
                            if (!fragment.chipCheckInProgress) {
                                fragment.chipCheckInProgress = true;
                                CNMLACmnLog.outObjectMethod(2, fragment, "startNormalCheckTimer");
                                Timer timer = fragment.normalCheckTimer;
                                if (timer != null) {
                                    timer.cancel();
                                    fragment.normalCheckTimer = null;
                                }
                                (fragment.normalCheckTimer = new Timer()).schedule(new ChipCheckTask(fragment), 100L);
                            }
                        }
                    } else {
                        if (CNDEBleLoginDataFragment.this.scanStopped) {
                            return;
                        }
                        // With no target, every known device is monitored, with true passed to
                        // startProximityMonitoring; with a target, only the device at the target's
                        // address is monitored, with false.
                        if (CNDEBleLoginDataFragment.this.targetDevice == null) {
                            if (!CNDEBleLoginDataFragment.this.proximityDevices.contains(deviceStatus)) {
                                String rssiDistance = LocationPermissionUtil.getTouchLikeRssiDistance(deviceStatus);
                                // The device's own touch distance is used, or the
                                // "bleTouchLikeRssiDistance" preference when it has none.
                                deviceStatus.touchLikeRssiDistance = CNMLJCmnUtil.stringToInt(rssiDistance == null
                                        ? CNDEBleLoginDataFragment.this.preferences.getValue("bleTouchLikeRssiDistance") : rssiDistance);
                                CNDEBleLoginDataFragment.this.proximityDevices.add(deviceStatus);
                                deviceStatus.proximityCallback = new ProximityListener();
                                deviceStatus.startProximityMonitoring(chipSet, true);
                            }
                        } else {
                            String address = deviceStatus.getAddress();
                            if (address != null && address.equals(CNDEBleLoginDataFragment.this.targetDevice.getAddress())
                                    && !CNDEBleLoginDataFragment.this.proximityDevices.contains(deviceStatus)) {
                                String rssiDistance2 = LocationPermissionUtil.getTouchLikeRssiDistance(deviceStatus);
                                deviceStatus.touchLikeRssiDistance = CNMLJCmnUtil.stringToInt(rssiDistance2 == null
                                        ? CNDEBleLoginDataFragment.this.preferences.getValue("bleTouchLikeRssiDistance") : rssiDistance2);
                                CNDEBleLoginDataFragment.this.proximityDevices.add(deviceStatus);
                                deviceStatus.proximityCallback = new ProximityListener();
                                deviceStatus.startProximityMonitoring(chipSet, false);
                            }
                        }
                    }
                }
                return;
            }
            CNMLACmnLog.outObjectInfo(2, this, "onScanResult", "[エラー]Advertise取得値不正");
        }

        /**
         * Batch results are only logged; devices are taken only from single results.
         */
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            CNMLACmnLog.outObjectMethod(2, this, "onBatchScanResults");
        }

        /**
         * Listeners get event 1 with a null item and code 35139859; scanCallback and the flags
         * stay as they are.
         */
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            CNMLACmnLog.outObjectMethod(2, this, "onScanFailed");
            if (CNDEBleLoginDataFragment.this.getListenerCount() > 0) {
                for (CNMLBaseDataFragment.ItemListener<CNMLDevice> listener : CNDEBleLoginDataFragment.this.listeners) {
                    if (listener != null) {
                        listener.onItemChanged(CNDEBleLoginDataFragment.this, 1, null, 35139859);
                    }
                }
            }
        }
    }

    /** Restarts the BLE scan in short cycles until it is stopped. */
    public class ReRegistrationScanTask implements Runnable {
        /**
         * Used on every cycle to fetch the scanner again, so a scanner that is not available on
         * one pass can appear on a later one.
         */
        @NonNull
        public final BluetoothAdapter adapter;

        /**
         * Taken from scanCallback when the task is built, so the task keeps stopping its own
         * callback after the fragment's field is cleared or replaced.
         */
        @Nullable
        public final BleScanCallback callback = CNDEBleLoginDataFragment.this.scanCallback;

        public ReRegistrationScanTask(@NonNull BluetoothAdapter adapterValue) {
            this.adapter = adapterValue;
        }

        /**
         * Each cycle starts a scan when the adapter is on, sleeps 100 ms, stops the scan, then
         * sleeps 10 ms. The loop ends on an interrupt, on an IllegalArgumentException, when
         * reRegistrationStopped is set, or when the thread field no longer points at this thread.
         */
        @Override
        public void run() {
            boolean stopped = false;
            while (!stopped && !CNDEBleLoginDataFragment.this.reRegistrationStopped
                    && CNDEBleLoginDataFragment.this.reRegistrationThread == Thread.currentThread()) {
                try {
                    if (this.adapter.isEnabled()) {
                        BluetoothLeScanner scanner = this.adapter.getBluetoothLeScanner();
                        if (scanner != null) {
                            BleScanCallback callback = this.callback;
                            if (callback != null) {
                                scanner.startScan(null, CNDEBleLoginDataFragment.this.scanSettings, callback);
                            }
                        }
                    }
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    stopped = true;
                } catch (IllegalArgumentException einvalid) {
                    CNMLACmnLog.outObjectInfo(2, this, "ReRegistrationBleScanTask", "Exception:" + einvalid.getMessage());
                    stopped = true;
                }
                // The stop runs on every pass, even after an exception, so no scan with this
                // callback stays registered once the loop ends.
                BluetoothLeScanner scanner2 = this.adapter.getBluetoothLeScanner();
                if (scanner2 != null) {
                    BleScanCallback callback = this.callback;
                    if (callback != null) {
                        scanner2.stopScan(callback);
                    }
                }
                if (!stopped && !CNDEBleLoginDataFragment.this.reRegistrationStopped) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e2) {
                        // scanCallback is cleared only if it still holds this task's callback, so
                        // a newer scan's callback is left in place.
                        if (CNDEBleLoginDataFragment.this.scanCallback == this.callback) CNDEBleLoginDataFragment.this.scanCallback = null;
                        stopped = true;
                    }
                } else {
                    if (CNDEBleLoginDataFragment.this.scanCallback == this.callback) CNDEBleLoginDataFragment.this.scanCallback = null;
                }
            }
            // With the "NOTIFY_ONCE_CHIP" chip type, a normal scan follows the loop when the
            // thread field is null or still this thread; stopReRegistrationScan sets it to null,
            // so this also happens after that stop.
            if ("NOTIFY_ONCE_CHIP".equals(CNDEBleLoginDataFragment.this.preferences.getValue("AdvertiseBleChipType"))
                    && (CNDEBleLoginDataFragment.this.reRegistrationThread == null
                    || CNDEBleLoginDataFragment.this.reRegistrationThread == Thread.currentThread())) {
                CNDEBleLoginDataFragment.this.startNormalScan();
            }
        }
    }

    /**
     * Linear search of discoveredDevices by address; returns null for an unknown address, and
     * bluetoothDevice must not be null.
     */
    public static BleDevice findDeviceByAddress(CNDEBleLoginDataFragment dataFragment, BluetoothDevice bluetoothDevice) {
        for (BleDevice device : dataFragment.discoveredDevices) {
            String address = device.getAddress();
            if (address != null && address.equals(bluetoothDevice.getAddress())) {
                return device;
            }
        }
        return null;
    }

    /**
     * Returns 35139840 when the adapter is missing or off and 0 once the scan has started. It
     * returns 35139859 otherwise, including when a callback already exists, in which case nothing
     * is done.
     */
    public final int startNormalScan() {
        CNMLACmnLog.outObjectMethod(2, this, "startNormalScan");
        BluetoothAdapter adapter = LocationPermissionUtil.getBluetoothAdapter();
        int result = 35139859;
        if (adapter != null && adapter.isEnabled()) {
            if (this.scanCallback == null) {
                // The callback is stored before startScan, so if there is no scanner or startScan
                // throws, it stays set and later starts return 35139859 until stopNormalScan
                // clears it.
                this.scanCallback = new BleScanCallback();
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner != null) {
                    try {
                        scanner.startScan(null, this.scanSettings, this.scanCallback);
                        CNMLACmnLog.outObjectInfo(2, this, "startNormalScan", "Advertise受信開始");
                        result = 0;
                    } catch (IllegalArgumentException einvalid) {
                        CNMLACmnLog.outObjectInfo(2, this, "startNormalScan", "Exception:" + einvalid.getMessage());
                    }
                }
                CNMLACmnLog.outObjectInfo(2, this, "startNormalScan", "result = " + result);
            }
        } else {
            result = 35139840;
        }
        return result;
    }

    /**
     * Returns 35139840 when the adapter is missing or off, 0 when a new thread starts, and
     * 35139859 when a callback already exists or an earlier thread is still alive.
     */
    public final int startReRegistrationScan() {
        CNMLACmnLog.outObjectMethod(2, this, "startReRegistrationScan");
        BluetoothAdapter adapter = LocationPermissionUtil.getBluetoothAdapter();
        int result = 35139840;
        if (adapter != null && adapter.isEnabled()) {
            result = 35139859;
            if (this.scanCallback == null) {
                // Set before the task is built so the task takes this callback; if an earlier
                // thread is still alive, the callback stays set and no thread uses it.
                this.scanCallback = new BleScanCallback();
                if (this.reRegistrationThread == null || !this.reRegistrationThread.isAlive()) {
                    this.reRegistrationStopped = false;
                    this.reRegistrationThread = new Thread(null, new ReRegistrationScanTask(adapter));
                    this.reRegistrationThread.start();
                    return 0;
                }
            }
        }
        return result;
    }

    /**
     * With the adapter on, scanCallback is cleared even when there is no scanner, so the next
     * start builds a new callback; with the adapter missing or off, 35139859 is returned and the
     * callback is left in place.
     */
    public final int stopNormalScan() {
        CNMLACmnLog.outObjectMethod(2, this, "stopNormalScan");
        BluetoothAdapter adapter = LocationPermissionUtil.getBluetoothAdapter();
        int result = 35139859;
        if (adapter != null && adapter.isEnabled()) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (!(scanner == null || this.scanCallback == null)) {
                scanner.stopScan(this.scanCallback);
            }
            this.scanCallback = null;
            CNMLACmnLog.outObjectInfo(2, this, "stopNormalScan", "Advertise受信停止");
            result = 0;
        }
        return result;
    }

    /**
     * Does not wait for the thread; scanCallback is cleared here, and the thread stops the scan of
     * its own callback when its loop ends.
     * Returns 35139859 when no thread exists.
     */
    public final int stopReRegistrationScan() {
        CNMLACmnLog.outObjectMethod(2, this, "stopReRegistrationScan");
        int result = 35139859;
        if (this.reRegistrationThread != null) {
            result = 0;
            // Setting the flag and clearing the thread field both end the loop condition; the
            // interrupt wakes the thread from its sleep.
            this.reRegistrationStopped = true;
            this.reRegistrationThread.interrupt();
            this.reRegistrationThread = null;
            this.scanCallback = null;
            CNMLACmnLog.outObjectInfo(2, this, "stopReRegistrationScan", "Advertise受信停止");
        }
        return result;
    }

    /**
     * The lifecycle overrides only call through and log; none of them starts or stops scanning.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(2, this, "onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDestroy");
    }

    public int startScanDevices(@Nullable BleDevice target, boolean isTargetMode) {
        CNMLACmnLog.outObjectMethod(2, this, "startScanDevices", "device:" + target);
        int result;
        // When isRestricted(9, ...) returns true, nothing starts and 35139841 is returned.
        if (FeatureUtil.isRestricted(9, getActivity())) {
            return 35139841;
        }
        // A target with an empty address returns 35139859 without stopping the current scan.
        if (target == null || !CNMLJCmnUtil.isEmpty(target.getAddress())) {
            // The stop comes first because it resets targetMode and targetDevice; the new values
            // are set after it and before the start, so the first results already see them.
            stopScanDevices();
            this.targetMode = isTargetMode;
            this.targetDevice = target;
            this.scanStopped = false;
            String chipSet = this.preferences.getValue("AdvertiseBleChipType");
            // "RE_REGISTRATION_CHIP" selects the cycling thread; any other value, including an
            // unset one, selects a normal scan.
            if ("RE_REGISTRATION_CHIP".equals(chipSet)) {
                result = startReRegistrationScan();
            } else {
                result = startNormalScan();
            }
            CNMLACmnLog.outObjectInfo(2, this, "startScanDevices", "result = " + result);
            return result;
        }
        return 35139859;
    }

    /**
     * Always returns 0, whatever the scan state.
     */
    public int stopScanDevices() {
        CNMLACmnLog.outObjectMethod(2, this, "stopScanDevices");
        if (this.normalCheckTimer != null) {
            this.normalCheckTimer.cancel();
            this.normalCheckTimer = null;
        }
        if (this.secondaryTimer != null) {
            this.secondaryTimer.cancel();
            this.secondaryTimer = null;
        }
        this.chipCheckInProgress = false;
        this.scanStopped = true;
        String chipSet = this.preferences.getValue("AdvertiseBleChipType");
        // The re-registration stop is chosen whenever a thread exists, so a thread started under
        // an earlier chip setting is still stopped after the setting changes.
        if (this.reRegistrationThread != null || "RE_REGISTRATION_CHIP".equals(chipSet)) {
            stopReRegistrationScan();
        } else {
            stopNormalScan();
        }
        CNMLACmnLog.outObjectMethod(2, this, "stopUpdateAllDeviceProximity");
        synchronized (this.proximityDevices) {
            for (BleDevice device : this.proximityDevices) {
                if (device != null) {
                    CNMLACmnLog.outObjectMethod(2, this, "stopUpdateAllDeviceProximity", "近接状態判定アルゴリズムを停止 deviceName:" + device.getDeviceName());
                    // Each callback is cleared before its monitoring stops, so no further
                    // proximity events from these devices reach this fragment.
                    device.proximityCallback = null;
                    device.stopProximityMonitoring();
                }
            }
            this.proximityDevices.clear();
        }
        synchronized (this.pendingDevices) {
            this.pendingDevices.clear();
        }
        synchronized (this.discoveredDevices) {
            this.discoveredDevices.clear();
        }
        // Cleared last, so the next startScanDevices begins with no target and outside target mode
        // unless it sets them.
        this.targetMode = false;
        this.targetDevice = null;
        CNMLACmnLog.outObjectInfo(2, this, "stopScanDevices", "result = 0");
        return 0;
    }

    /**
     * Looks only at the first discovered device, using a copy taken under the list's lock; true
     * only when its info has at least two items, false for an empty list or no
     * info.
     */
    public static boolean hasEnoughAdvertiseData(CNDEBleLoginDataFragment dataFragment) {
        List<BleDevice> devices;
        List<?> services;
        synchronized (dataFragment.discoveredDevices) {
            devices = new ArrayList<>(dataFragment.discoveredDevices);
        }
        boolean result = false;
        if (devices.size() > 0) {
            DeviceInfo deviceInfo = devices.get(0).info;
            if (deviceInfo != null) {
                services = new ArrayList<>(deviceInfo.items);
            } else {
                services = null;
            }
            // For example, a first device whose info holds one item gives false, and one with two
            // or more items gives true; no device after the first is checked.
            if (!(services == null || services.size() < 2)) {
                result = true;
            }
        }
        return result;
    }
}
