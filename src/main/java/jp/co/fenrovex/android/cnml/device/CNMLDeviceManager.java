/*
 * Keeps a process-wide registry of devices and a default device in static state, stored through
 * CNMLDevicePreference under the "RegisteredDevices" prefix, and runs at most one background
 * tracking operation at a time. initialize must come first: it opens the preference store, creates
 * the single instance and rebuilds the registry from stored maps through the given factory.
 * registerDevice, deregisterDevice and setDefaultDevice change the in-memory list and then call
 * savePreference, which rewrites the whole stored list and the default's index. trackingDevices
 * queues a CNMLTrackingDevicesOperation whose callbacks reach the instance, which forwards them to
 * the receiver from setTrackingReceiver.
 */
package jp.co.fenrovex.android.cnml.device;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLNetwork;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.operation.CNMLTrackingDevicesOperation;

public class CNMLDeviceManager implements CNMLTrackingDevicesOperation.ReceiverInterface {

    /**
     * Receives the tracking results forwarded by the manager. The finder argument is the manager
     * instance, or null when cancelTrackingDevices runs after terminate.
     */
    public interface TrackingReceiverInterface {

        void deviceTrackingFinishNotify(
                @Nullable CNMLDeviceManager finder, int result, @Nullable List<CNMLDevice> devices
        );

        void deviceTrackingNotify(@Nullable CNMLDeviceManager finder, @NonNull CNMLDevice device);
    }

    /**
     * Prefix for stored device slots, so the first device's model name is kept under
     * "RegisteredDevices0000ModelName".
     */
    @NonNull
    private static final String PREF_KEY_REGISTERED_DEVICES = "RegisteredDevices";
    /**
     * Set by initialize and cleared by terminate; trackingDevices needs it, and its monitor is the
     * lock shared by setTrackingReceiver, the submit step and both callbacks.
     */
    @Nullable
    private static CNMLDeviceManager instance = null;
    /**
     * In-memory registry in insertion order, matched by CNMLDevice.equals; register, deregister
     * and setDefaultDevice each save it after changing it.
     */
    @NonNull
    private static final List<CNMLDevice> registeredDevices = new ArrayList<>();
    @Nullable
    private static CNMLDevice defaultDevice = null;
    /**
     * Non-null while a tracking run is pending. trackingDevices refuses a new run until the finish
     * callback or cancelTrackingDevices sets it back to null.
     */
    @Nullable
    private static Future<?> trackingFuture = null;
    @Nullable
    private static TrackingReceiverInterface trackingReceiver = null;

    private CNMLDeviceManager() {
        super();
    }

    /**
     * If nothing is running, the receiver is told at once with result 2 and no devices, since no
     * operation is left to report. Otherwise the future is cancelled with interruption. Either way
     * the pending future is dropped so trackingDevices can start again.
     */
    public static void cancelTrackingDevices() {
        final Future<?> future = trackingFuture;
        if ((future == null) || future.isCancelled() || future.isDone()) {
            final TrackingReceiverInterface receiver = trackingReceiver;
            if (receiver != null) {
                receiver.deviceTrackingFinishNotify(instance, 2, null);
            }
        } else {
            future.cancel(true);
        }
        trackingFuture = null;
    }

    /**
     * Returns 1 only for a null device. Otherwise it removes the first entry equal to the device,
     * clears the default if it was that device, saves, and returns 0 even when nothing matched.
     */
    public static int deregisterDevice(@Nullable final CNMLDevice device) {
        int result = 1;
        if (device == null) {
            CNMLACmnLog.outStaticMethod(
                    3,
                    CNMLDeviceManager.class,
                    "registerDevice",
                    "error : device is null"
            );
            return result;
        }
        result = 0;
        final int index = registeredDevices.indexOf(device);
        if (0 <= index) {
            registeredDevices.remove(index);
        }
        if (device.equals(defaultDevice)) {
            defaultDevice = null;
        }
        savePreference();
        return result;
    }

    @Nullable
    public static CNMLDevice getDefaultDevice() {
        return defaultDevice;
    }

    /**
     * Returns a new list, so callers can change it without touching the registry; the device
     * objects themselves are shared.
     */
    @NonNull
    public static List<CNMLDevice> getRegisteredDevices() {
        return new ArrayList<>(registeredDevices);
    }

    /**
     * Only the first call while no instance exists has effect; later calls are ignored until
     * terminate. The preference store is set up before loadPreference because loading reads from
     * it. A null context leaves the store unopened here, so nothing is read or written.
     */
    public static void initialize(
            @Nullable final Context context,
            @Nullable final CNMLDeviceFactoryInterface factory,
            @Nullable final List<String> addKeys
    ) {
        if (instance == null) {
            CNMLDevicePreference.initialize(context, addKeys);
            instance = new CNMLDeviceManager();
            loadPreference(factory);
        }
    }

    /**
     * Without a factory, stored maps can't become devices, so the registry and the stored default
     * are left as they are.
     */
    private static void loadPreference(@Nullable final CNMLDeviceFactoryInterface factory) {
        if (factory == null) {
            return;
        }
        final List<HashMap<String, String>> prefList = CNMLDevicePreference
                .getMapList(PREF_KEY_REGISTERED_DEVICES);
        // Slots whose fields were all empty come back as null maps and are skipped. Maps the
        // factory turns into null, and devices equal to one already loaded, are dropped too.
        if (0 < prefList.size()) {
            for (final HashMap<String, String> prefMap : prefList) {
                if (prefMap != null) {
                    final CNMLDevice device = factory.createDevice(prefMap);
                    if (device != null && !registeredDevices.contains(device)) {
                        registeredDevices.add(device);
                    }
                }
            }
        }
        // Rewrites storage when entries were dropped. For example, three stored slots with one
        // rejected leave two devices, so slots 0000 and 0001 are rewritten and slot 0002 is
        // cleared.
        if (registeredDevices.size() != prefList.size()) {
            CNMLDevicePreference.setMapList(
                    PREF_KEY_REGISTERED_DEVICES, registeredDevices
            );
        }
        // A stored index inside the registry's range picks the default. A value of -1, or an index
        // past the end, falls through to the older single-entry default.
        final int defaultIndex = CNMLDevicePreference.getDefaultDeviceIndex();
        if (defaultIndex > CNMLDevicePreference.DEFAULT_DEVICE_INDEX_NULL &&
                defaultIndex < registeredDevices.size()) {
            defaultDevice = registeredDevices.get(defaultIndex);
        } else {
            // The older map is deleted from storage when it is read, so this path runs at most
            // once. setDefaultDevice registers the created device and stores its index. A null
            // from the factory leaves no default and stores -1.
            final HashMap<String, String> v20xDefaultMap = CNMLDevicePreference
                    .getOpalV20xDefaultDeviceMap();
            if (v20xDefaultMap != null) {
                setDefaultDevice(factory.createDevice(v20xDefaultMap));
            } else {
                CNMLDevicePreference.setDefaultDeviceIndex(
                        CNMLDevicePreference.DEFAULT_DEVICE_INDEX_NULL
                );
            }
        }
    }

    /**
     * Fills empty fields in the map returned by toDevice.getMap() from fromDevice's map, only when
     * both devices are non-null and equal. The two IP address fields are never carried over, and
     * non-empty values already in toDevice win. For example, from {DeviceName:"A", IPAddress:"x"}
     * into {DeviceName:""} gives {DeviceName:"A"}.
     */
    private static void margeDeviceInfo(@Nullable final CNMLDevice fromDevice, @Nullable final CNMLDevice toDevice) {
        if (null == fromDevice || null == toDevice) {
            return;
        }
        if (!fromDevice.equals(toDevice)) {
            return;
        }
        HashMap<String, String> fromMap = fromDevice.getMap();
        HashMap<String, String> toMap = toDevice.getMap();
        Set<String> fromKeySet = fromMap.keySet();
        if (null == fromKeySet) {
            return;
        }
        Iterator<String> iterator = fromKeySet.iterator();
        if (null == iterator) {
            return;
        }
        while (iterator.hasNext()) {
            String fromKey = iterator.next();
            // アドレスは登録しない
            if ("IPAddress".equals(fromKey)) {
                continue;
            }
            if ("IPv6Address".equals(fromKey)) {
                continue;
            }
            String fromValue = fromMap.get(fromKey);
            // 元の情報が空であれば情報は登録しない
            if (CNMLJCmnUtil.isEmpty(fromValue)) {
                continue;
            }
            // 更新先が空の場合、元の情報を登録する
            if (CNMLJCmnUtil.isEmpty(toMap.get(fromKey))) {
                toMap.put(fromKey, fromValue);
            }
        }
    }

    /**
     * Returns 1 only for a null device, else 0. A new device is appended. An equal one takes the
     * stored entry's position after the stored details are merged into it, so values the new
     * device lacks are kept. Then the registry is saved.
     */
    public static int registerDevice(@Nullable final CNMLDevice device) {
        int result = 1;
        if (device == null) {
            CNMLACmnLog.outStaticMethod(
                    3,
                    CNMLDeviceManager.class,
                    "registerDevice",
                    "error : device is null"
            );
            return result;
        }
        result = 0;
        final int index = registeredDevices.indexOf(device);
        if (index < 0) {
            registeredDevices.add(device);
        } else {
            margeDeviceInfo(registeredDevices.get(index), device);
            registeredDevices.set(index, device);
        }
        savePreference();
        return result;
    }

    /**
     * Saves a copy of the registry, then stores the default's position found by equals. It stores
     * -1 when there is no default or the default is not registered. For example, registry [A, B,
     * C] with default B stores 1.
     */
    public static void savePreference() {
        final List<CNMLDevice> list = new ArrayList<>(registeredDevices);
        final CNMLDevice pref_default = defaultDevice;
        CNMLDevicePreference.setMapList(PREF_KEY_REGISTERED_DEVICES, list);
        if (pref_default != null) {
            for (int counter = 0, len = list.size(); counter < len; counter++) {
                if (pref_default.equals(list.get(counter))) {
                    CNMLDevicePreference.setDefaultDeviceIndex(counter);
                    return;
                }
            }
        }
        CNMLDevicePreference.setDefaultDeviceIndex(
                CNMLDevicePreference.DEFAULT_DEVICE_INDEX_NULL
        );
    }

    /**
     * Registers the device first so the default is in the registry and has an index. A null device
     * is rejected by registerDevice, clears the default and stores -1. registerDevice has already
     * saved, but only the save below records the new default's index.
     */
    public static void setDefaultDevice(@Nullable final CNMLDevice device) {
        if (device != null) {
            CNMLACmnLog.outStaticMethod(
                    3,
                    CNMLDeviceManager.class,
                    "setDefaultDevice",
                    device.mMap.toString()
            );
        } else {
            CNMLACmnLog.outStaticMethod(
                    3,
                    CNMLDeviceManager.class,
                    "setDefaultDevice",
                    "device = null"
            );
        }
        registerDevice(device);
        defaultDevice = device;
        savePreference();
    }

    /**
     * Without an instance the receiver is not stored, so call this after initialize. The lock
     * matches the one the callbacks hold while reading the receiver.
     */
    public static void setTrackingReceiver(@Nullable final TrackingReceiverInterface receiver) {
        final CNMLDeviceManager manager = instance;
        if (manager != null) {
            synchronized (manager) {
                trackingReceiver = receiver;
            }
        }
    }

    /**
     * Clears the registry and default in memory only, without saving, and leaves the tracking
     * future and receiver as they are.
     */
    public static void terminate() {
        if (instance != null) {
            instance = null;
            CNMLDevicePreference.terminate();
        }
        registeredDevices.clear();
        defaultDevice = null;
    }

    /**
     * Returns 1 for an empty list, invalid SNMP settings, a missing instance or a rejected
     * submission. It returns 10 while a previous run is pending, and 0 once the operation is
     * queued.
     */
    @RequiresPermission(allOf = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE})
    public static int trackingDevices(@Nullable final List<CNMLDevice> devices) {
        if (CNMLJCmnUtil.isEmpty(devices)) {
            return 1;
        }

        if (trackingFuture != null) {
            return 10;
        }

        CNMLSnmpSettingInfo snmpSettingInfo = CNMLManager.createSnmpSettingInfo();
        if (!CNMLNetwork.isCheckSnmpSetting(snmpSettingInfo)) {
            return 1;
        }

        int statusCode = 1;
        if (instance != null) {
            final CNMLTrackingDevicesOperation operation =
                    new CNMLTrackingDevicesOperation(devices, snmpSettingInfo);
            // The manager receives the operation's callbacks and passes them on to
            // trackingReceiver.
            operation.setReceiver(instance);
            // Holding the callbacks' lock means a finish that arrives at once waits until
            // trackingFuture is set here. Without it, the callback could null the field first and
            // a stale future would block every later run with 10.
            synchronized (instance) {
                try {
                    trackingFuture = CNMLOperationManager.addOperation(
                            "DeviceTracking", operation
                    );
                    if (trackingFuture != null) {
                        statusCode = 0;
                    }
                } catch (final RejectedExecutionException exception) {
                    trackingFuture = null;
                    CNMLACmnLog.out(exception);
                }
            }
        }
        return statusCode;
    }

    /**
     * Forwards the result, then clears trackingFuture so the next trackingDevices call is
     * accepted.
     */
    @Override
    public void deviceTrackingFinishNotify(
            @NonNull final CNMLTrackingDevicesOperation operation,
            final int result,
            @NonNull final List<CNMLDevice> devices
    ) {
        synchronized (this) {
            if (trackingReceiver != null) {
                trackingReceiver.deviceTrackingFinishNotify(this, result, devices);
            }
            trackingFuture = null;
        }
    }

    /**
     * Forwards each tracked device while the run continues, under the same lock as
     * setTrackingReceiver.
     */
    @Override
    public void deviceTrackingNotify(
            @NonNull final CNMLTrackingDevicesOperation operation,
            @NonNull final CNMLDevice device
    ) {
        synchronized (this) {
            if (trackingReceiver != null) {
                trackingReceiver.deviceTrackingNotify(this, device);
            }
        }
    }
}
