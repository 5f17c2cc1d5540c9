/*
 * Runs Bluetooth LE scans that collect advertising devices, record their signal strength and sort
 * them into lists for proximity checks and nearby devices. startScanDevices first clears earlier
 * state through stopScanDevices, then records the sensitivity mode and target device. It then
 * starts either one continuous scan or a background thread that restarts short scans in a loop,
 * chosen by the stored chip-type setting. Each result passes through NormalScanCallback, which
 * adds new devices to devices and feeds them corrected RSSI; once the chip type is known, it
 * enrols them in proximityDevices with a ProximityListener. That listener fills nearDevices, stops
 * monitoring or notifies registered item listeners; stopScanDevices cancels timers, stops scanning
 * and clears every list.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import j8.AppContextHolder;
import appsettings.UserInfoReader;
import bledevice.BleDevice;
import blestatus.BleDeviceStatus;
import v4.LocationPermissionUtil;
import chipcheck.ChipTypeCheckTask;
import deviceinfo.DeviceInfo;
import feature.FeatureUtil;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import proximity.ProximityState;

/**
 * <pre>
 * BLEスキャンを操作するManagerクラス.
 * </pre>
 *
 */
@TargetApi(21)
public class CNDEBleLollipopDataFragment extends CNMLBaseDataFragment<CNMLDevice> {

    //--------------------------------------------
    // フィールド
    //--------------------------------------------
    /** 検出済みのBLE機器一覧.
     * BLEスキャン停止時に全破棄する */
    @NonNull
    public final List<BleDevice> devices = new ArrayList<>();
    /** 近接状態判定対象機器一覧.
     * BLEスキャン停止時に全破棄する */
    @NonNull
    public final List<BleDevice> proximityDevices = new ArrayList<>();
    /** 近接機器一覧.
     * BLEスキャン停止時に全破棄する */
    @NonNull
    public final List<BleDevice> nearDevices = new ArrayList<>();

    /** 指定アドレスのデバイス. */
    @Nullable
    public BleDevice targetDevice = null;

    /** スキャンコールバック. */
    @Nullable
    public NormalScanCallback scanCallback = null;

    /** 感度指定. */
    public boolean isSensitive = false;

    /** スキャン停止中か. */
    public boolean scanStopped = false;

    /** 内部設定値保持. */
    @NonNull
    public final UserInfoReader settings = new UserInfoReader();

    /** スキャンの詳細設定. */
    @NonNull
    public final ScanSettings scanSettings = new ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

    /** チップTypeチェック用Timer. */
    @Nullable
    public Timer chipCheckTimer = null;

    /** スキャン用Timer. */
    @Nullable
    public Timer scanTimer = null;

    /** 再登録専用チップ用スキャンスレッド. */
    @Nullable
    public Thread reRegistrationThread = null;


    /** チップType判定開始状態か. */
    public boolean chipCheckStarted = false;
    /** 再登録チップ用スキャンスレッド終了状態か. */
    public boolean reRegistrationStopped = false;
    /** スキャン開始時刻. */
    public long scanStartTime = 0;

    //--------------------------------------------
    // ライフサイクル処理
    //--------------------------------------------
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // None of the lifecycle hooks here touches the scan, the timers or the device lists.
        // Starting and stopping are left to startScanDevices and stopScanDevices.
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(2, this, "onActivityCreated");
    }

    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    @Override
    public void onDestroy() {
        // 解放処理
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDestroy");
    }


    //--------------------------------------------
    // 内部処理
    //--------------------------------------------
    /**
     * 保持中の端末からBluetoothアドレスが一致する端末を取得.<br>
     * @param fragment 検索対象のフラグメント
     * @param address 検索する機器
     * @return 端末
     */
    @Nullable
    public static BleDevice findDeviceByAddress(CNDEBleLollipopDataFragment fragment, BluetoothDevice address) {
        // Linear search that returns the first held device whose stored Bluetooth address equals
        // the scanned device's address string. Held devices with a null address are skipped.
        for (BleDevice _device : fragment.devices) {
            String normalizedAddress = _device.getBluetoothAddress();
            // アドレスの比較
            if (normalizedAddress != null && normalizedAddress.equals(address.getAddress())) {
                // アドレスと検索アドレスが一致した場合
                return _device;
            }
        }
        // A null result is what onScanResult uses to decide that a scanned device is new, and
        // later to drop RSSI for devices that were never added.
        return null;
    }

    /**
     * 先頭の保持端末の情報項目が2件以上あるか.<br>
     * @param fragment 対象のフラグメント
     * @return 2件以上ある場合true
     */
    public static boolean hasMultipleInfoItems(CNDEBleLollipopDataFragment fragment) {
        // Works on the copy from getDeviceList, so the check is not affected by the scan callback
        // adding devices meanwhile. Only the first device is examined: an empty list or a null
        // info gives false, and two or more items give true.
        List<BleDevice> list = fragment.getDeviceList();
        boolean result = false;
        if (list.size() > 0) {
            DeviceInfo info = list.get(0).info;
            List<?> items;
            if (info != null) {
                // The items are copied before counting, but the result depends only on the size of
                // the copy.
                items = new ArrayList<>(info.items);
            } else {
                items = null;
            }
            if (items != null && items.size() >= 2) {
                result = true;
            }
        }
        return result;
    }


    //--------------------------------------------
    // 公開メソッド
    //--------------------------------------------
    /**
     * 全保持端末リスト取得.<br>
     * @return 保持端末リスト
     */
    @NonNull
    public List<BleDevice> getDeviceList() {
        // 直接返すとリスト処理中に変化する可能性がある
        // コピーする
        synchronized (devices) {
            // The lock is the list object itself, which stopScanDevices also takes before clearing
            // the list.
            return new ArrayList<>(devices);
        }
    }

    /**
     * 近接状態判定対象端末リスト取得.<br>
     * @return 近接状態判定対象端末リスト
     */
    @NonNull
    public ArrayList<BleDevice> getNearbyDeviceList() {
        // Same snapshot approach as getDeviceList. proximityDevices is the monitor that
        // stopScanDevices and ProximityListener also lock while changing or searching this list.
        synchronized (proximityDevices) {
            // 直接返すとリスト処理中に変化する可能性がある
            // コピーする
            return new ArrayList<>(proximityDevices);
        }
    }

    /**
     * スキャン開始処理(通常版).<br>
     * @return 結果コード
     */
    public final int startNormalScan() {
        CNMLACmnLog.outObjectMethod(2, this, "startNormalScan");
        // Starts as the busy code. It is replaced by 0 only when startScan returns normally, so a
        // null scanner or a thrown exception leaves the busy value.
        int result = 35139859;
        // Bluetoothアダプターを取得
        final BluetoothAdapter adapter = LocationPermissionUtil.getBluetoothAdapter();
        // When the adapter is missing or switched off, the method returns before any callback is
        // created, so scanCallback keeps its earlier value.
        if (adapter == null || !adapter.isEnabled()) {
            // アダプターが使用できない場合
            result = 35139840;
            return result;
        }

        // do/while(false) acts as a breakable block. The only break is the already-running case,
        // which falls through to the busy return after the loop.
        do {
            // コールバックを設定
            if (scanCallback != null) {
                // A non-null scanCallback marks a scan in progress. It goes back to null only
                // through stopNormalScan or the re-registration task.
                break;
            }

            // Android 標準BLE用のコールバックを生成
            scanCallback = new NormalScanCallback();

            // LEスキャナを取得
            final BluetoothLeScanner bluetoothLeScanner =  adapter.getBluetoothLeScanner();
            // BLEスキャン開始.
            if (bluetoothLeScanner != null) {
                try {
                    // No filter list is passed, so every advertisement reaches the callback.
                    // Filtering is done in onScanResult with hasOipUuid and isTargetAdvertise. The
                    // shared scanSettings selects low-latency mode.
                    bluetoothLeScanner.startScan(null, scanSettings, scanCallback);
                    result = 0;
                    // BLEスキャン開始ログ
                    CNMLACmnLog.outObjectInfo(
                            2, this, "startNormalScan", "Advertise受信開始");
                } catch (IllegalArgumentException e) {
                    // The exception is logged and swallowed, so the caller only sees the busy code
                    // left in result.
                    CNMLACmnLog.outObjectInfo(2, this, "startNormalScan",
                            "Exception:" + e.getMessage());
                }
            }

            CNMLACmnLog.outObjectInfo(2, this, "startNormalScan",
                    "result = " + result);
            // Returning inside the loop means the code after it runs only through the break taken
            // when a callback already exists.
            return result;

        } while (false);

        // ビジー
        result = 35139859;
        return result;
    }

    /**
     * スキャン開始処理(再登録チップ専用版).<br>
     * <pre>
     * 再登録チップ専用のスキャン.
     * </pre>
     * @return 結果コード
     */
    public final int startReRegistrationScan() {
        // Returns the same codes as startNormalScan, but the scanning runs on reRegistrationThread
        // instead of one continuous startScan.
        CNMLACmnLog.outObjectMethod(2, this, "startReRegistrationScan");
        // 結果コード
        int result = 0;
        // Bluetoothアダプターを取得
        final BluetoothAdapter adapter = LocationPermissionUtil.getBluetoothAdapter();

        // Checks run in order: adapter, then existing callback, then live thread. The first
        // failure sets its code and breaks out.
        do {
            if ((adapter == null) || (!adapter.isEnabled())) {
                // アダプターが使用できない場合
                result = 35139840;
                break;
            }

            // コールバックを設定
            if (scanCallback != null) {
                // ビジー
                result = 35139859;
                break;
            }

            // Android 標準BLE用のコールバックを生成
            scanCallback = new NormalScanCallback();

            // LEスキャンをするスレッドを生成
            // スレッドを起動
            if ((reRegistrationThread != null) && reRegistrationThread.isAlive()) {
                // すでに起動中.
                result = 35139859;
                break;
            }

            // 初期化
            this.reRegistrationStopped = false;
            // The stop flag is cleared before the thread is built so that the task's loop runs. A
            // null ThreadGroup lets Thread pick the group of the creating thread.
            reRegistrationThread = new Thread(null, new ReRegistrationScanTask(adapter));
            // The method returns 0 straight away while scanning continues asynchronously. Errors
            // inside the task are only logged and never reach this result.
            reRegistrationThread.start();

        } while (false);

        return result;
    }

    /**
     * スキャン開始処理(汎用版).<br>
     * <pre>
     * 注意！
     *   デバイス情報保持用リストは開始時にクリアし、委譲先で何もクリアしないこと！
     * </pre>
     * @param device 指定デバイス
     * @param isSensitive 感度指定
     * @return 結果コード
     */
    public int startScanDevices(@Nullable BleDevice device, boolean isSensitive) {
        // スキャン開始
        CNMLACmnLog.outObjectMethod(
                2, this, "startScanDevices",
                "device:" + device + " isSensitive:" + isSensitive);

        // A restricted feature returns 35139841 before any state is touched, so a scan already
        // running keeps running.
        if (FeatureUtil.isRestricted(9, getActivity())) {
            // 利用できない場合はエラーで返す
            return 35139841;
        }

        // A target device with an empty address is rejected with the busy code, again before the
        // previous scan is stopped.
        if ((device != null) && CNMLJCmnUtil.isEmpty(device.getBluetoothAddress())) {
            // 指定デバイスのアドレスが無い場合は終了
            return 35139859;
        }

        // 処理終了
        this.stopScanDevices();

        // These fields are set after stopScanDevices because that method resets isSensitive,
        // targetDevice and scanStartTime; reversing the order would wipe them. scanStopped is
        // cleared afterwards so the new scan's results are not discarded. scanStartTime is set
        // only for a sensitive scan without a target and otherwise stays 0.
        this.isSensitive = isSensitive;
        this.targetDevice = device;

        // 停止中状態を解除
        this.scanStopped = false;
        // 基準となる時刻を保持
        if (isSensitive && device == null) {
            // 時刻保持
            this.scanStartTime = System.currentTimeMillis();
        }

        // BLEスキャン
        int result;
        // Only the value RE_REGISTRATION_CHIP selects the threaded scan. Any other value,
        // including UNDETERMINED or a missing setting, uses the normal scan.
        if ("RE_REGISTRATION_CHIP".equals(settings.getValue("AdvertiseBleChipType"))) {
            result = startReRegistrationScan();
        } else {
            result = startNormalScan();
        }

        CNMLACmnLog.outObjectInfo(
                2, this, "startScanDevices", "result = " + result);
        // The start method's code is passed through unchanged. A failed start does not undo the
        // fields set above.
        return result;
    }

    /**
     * スキャン終了処理(通常版).<br>
     * @return 結果コード
     */
    public final int stopNormalScan() {
        CNMLACmnLog.outObjectMethod(2, this, "stopNormalScan");
        int result = 0;

        do {
            // Bluetoothアダプターを取得
            final BluetoothAdapter adapter = LocationPermissionUtil.getBluetoothAdapter();
            // With the adapter unavailable, the method returns the busy code and leaves
            // scanCallback as it is.
            if ((adapter == null) || (!adapter.isEnabled())) {
                // アダプターが使用できない場合
                result = 35139859;
                break;
            }

            // LEスキャナを取得
            final BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();

            // スキャン停止処理
            if (bluetoothLeScanner != null && scanCallback != null) {
                // LE機器のスキャン停止
                bluetoothLeScanner.stopScan(scanCallback);
            }

            // The callback is cleared even when no scanner was obtained, which allows the next
            // startNormalScan to create a fresh one.
            scanCallback = null;

            CNMLACmnLog.outObjectInfo(2, this, "stopNormalScan",
                    "Advertise受信停止");
        } while (false);

        return result;
    }

    /**
     * スキャン停止処理(再登録チップ専用版).<br>
     * <pre>
     * 再登録チップ専用のスキャン停止.
     * </pre>
     * @return 結果コード
     */
    public final int stopReRegistrationScan() {
        CNMLACmnLog.outObjectMethod(
                2, this, "stopReRegistrationScan");
        int result = 0;

        do {
            // 再登録専用チップのスキャンスレッドが生成されていない場合.
            if (reRegistrationThread == null) {
                // Without a thread there is nothing to stop, so the busy code is returned and
                // scanCallback is not touched here.
                result = 35139859;
                break;
            }
            // 停止
            this.reRegistrationStopped = true;
            // スレッドを停止
            reRegistrationThread.interrupt();
            // The flag is set before the interrupt. The loop then ends either at its next check or
            // through an interrupted sleep. The task itself clears scanCallback on the way out, and
            // the thread is joined so that this has happened before the method returns.
            try {
                // join blocks the calling thread until the task's run method ends, including its
                // final chip-type check.
                reRegistrationThread.join();
            } catch (InterruptedException e) {
                // Restores the caller's interrupt status so that it is not lost. The thread
                // reference is still cleared below.
                Thread.currentThread().interrupt();
            }
            reRegistrationThread = null;

            CNMLACmnLog.outObjectInfo(2, this,
                    "stopReRegistrationScan", "Advertise受信停止");
        } while (false);

        return result;
    }

    /**
     * スキャン停止処理(汎用版).<br>
     * <pre>
     * 注意！
     *   スキャンキャンセルに失敗した場合でも
     *   パラメータとリストのクリアは行う！
     * </pre>
     * @return 戻り値
     *
     */
    public int stopScanDevices() {
        // Stop order: timers, then the scan, then proximity monitoring, then the lists, then the
        // parameters.
        CNMLACmnLog.outObjectMethod(2, this, "stopScanDevices");
        // 結果コード
        int result = 0;

        // チップタイプ判定用Timer解放
        if (chipCheckTimer != null) {
            // Timer.cancel discards scheduled tasks, but a ChipTypeCheckTask that is already
            // executing is not interrupted.
            chipCheckTimer.cancel();
            chipCheckTimer = null;
        }
        // スキャン用Timer解放
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        // チップ種別判定フラグ初期化
        chipCheckStarted = false;

        // 停止中設定
        this.scanStopped = true;

        // 設定データを取得
        final String chipSetting = settings.getValue("AdvertiseBleChipType");

        // スキャン停止
        if (reRegistrationThread != null
                || "RE_REGISTRATION_CHIP".equals(chipSetting)) {
            // An existing thread also selects this path, which covers a chip-type setting that
            // changed after the scan started.
            stopReRegistrationScan();
        } else {
            stopNormalScan();
        }

        // 全端末の近接状態判定の監視を停止
        CNMLACmnLog.outObjectMethod(2,
                CNDEBleLollipopDataFragment.this,
                "stopUpdateAllDeviceProximity");
        // For each device the callback is detached before monitoring stops. The whole pass and the
        // clear run under the list lock that ProximityListener also uses.
        synchronized (proximityDevices) {
            // 保持データ全てに対して近接状態監視を停止
            for (BleDevice device : proximityDevices) {
                // Null entries are skipped rather than failing the pass.
                if (device != null) {
                    CNMLACmnLog.outObjectMethod(
                            2,
                            CNDEBleLollipopDataFragment.this,
                            "stopUpdateAllDeviceProximity",
                            "近接状態判定アルゴリズムを停止 deviceName:" + device.getDeviceName());

                    device.proximityCallback = null;
                    // 近接状態監視停止
                    device.stopProximityMonitoring();
                }
            }
            // リスト破棄
            proximityDevices.clear();
        }

        // 近接状態のデバイスもクリア
        synchronized (nearDevices) {
            // scanStopped was set above, so onScanResult returns early instead of refilling these
            // lists.
            nearDevices.clear();
        }

        // デバイスリストをクリア
        synchronized (devices) {
            devices.clear();
        }

        // These are the values startScanDevices sets again after calling this method.
        this.isSensitive = false;
        this.targetDevice = null;
        this.scanStartTime = 0;

        CNMLACmnLog.outObjectInfo(
                2, this, "stopScanDevices", "result = " + result);
        // Always returns 0: the result of stopReRegistrationScan or stopNormalScan is ignored.
        return result;
    }

    //--------------------------------------------
    // 内部クラス
    //--------------------------------------------
    // 共通コールバック
    public class NormalScanCallback extends ScanCallback {

        // コンストラクタ
        private NormalScanCallback() {
            super();
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Results that arrive after stopScanDevices has set the flag are dropped.
            if (scanStopped) {
                // 停止中
                return;
            }
            if (result == null) {
                // ScanResult型のオブジェクトが取得できなかった時は終了
                CNMLACmnLog.outObjectInfo(
                        2, this, "onScanResult",
                        "[エラー]Advertise取得値不正");
                return;
            }

            // 取得値をセット
            ScanRecord scanRecord = result.getScanRecord();
            // Both the scan record and the device are needed below, for filtering and for the
            // address lookup.
            BluetoothDevice device =
                    result.getDevice();
            int rssi = result.getRssi();

            if (scanRecord == null || device == null) {
                // ScanRecord型,BluetoothDevice型のオブジェクトが
                // 取得できなかった時は終了
                CNMLACmnLog.outObjectInfo(
                        2, this, "onScanResult",
                        "[エラー]Advertise取得値不正");
                return;
            }

            // Records without the OIP UUID are logged and dropped entirely. Records that fail
            // isTargetAdvertise below are treated differently.
            if (! LocationPermissionUtil.hasOipUuid(
                     scanRecord)) {
                // OIPデバイスのUUIDが無いデバイスは除外する
                CNMLACmnLog.outObjectInfo(
                        2, this, "onScanResult",
                        "[エラー]OIPデバイスのUUIDが無い");
                return;
            }

            // The do/while(false) guards only the adding step. A break skips adding, but the RSSI
            // handling below still runs, so a held device keeps receiving RSSI from non-target
            // advertisements.
            do {
                if (! LocationPermissionUtil.isTargetAdvertise(
                        scanRecord)) {
                    // 対象外のデバイスは追加しない
                    break;
                }

                // 検索機器保持判定
                BleDevice device1 = findDeviceByAddress(CNDEBleLollipopDataFragment.this, device);
                // A device is created only when no held device has this address.
                if (device1 == null) {
                    // 保持していない場合は新規生成して保持

                    final HashMap<String, String> advertiseData = new HashMap<>();

                    // The map keys BluetoothAddress, MACAddress and BLEDeviceName are filled only
                    // with non-empty values.
                    String bluetoothAddress =
                            device.getAddress();
                    if (!CNMLJCmnUtil.isEmpty(bluetoothAddress)) {
                        // アドレスキー設定
                        advertiseData.put(
                                "BluetoothAddress", bluetoothAddress);
                    }
                    // macAddressをセット
                    String macAddress = LocationPermissionUtil.getMacAddress(scanRecord);
                    if (!CNMLJCmnUtil.isEmpty(macAddress)) {
                        // MACアドレス
                        advertiseData.put("MACAddress", macAddress);
                    }
                    String bluetoothName = device.getName();
                    if (!CNMLJCmnUtil.isEmpty(bluetoothName)) {
                        // デバイス名設定
                        advertiseData.put("BLEDeviceName", bluetoothName);
                    }
                    // 必要な値が揃っている場合のみ追加
                    if (!CNMLJCmnUtil.isEmpty(macAddress)
                            && !CNMLJCmnUtil.isEmpty(bluetoothAddress)
                            && !CNMLJCmnUtil.isEmpty(bluetoothName)) {
                        // All three values are required. A device advertising without a name is
                        // never added, and because the later lookup then finds nothing, its RSSI
                        // is dropped too.
                        BleDevice newDevice = new BleDevice(advertiseData);
                        // indexOf relies on BleDevice.equals, which acts as a second guard beyond
                        // the address lookup.
                        if (devices.indexOf(newDevice) < 0) {
                            // 新端末を追加
                            devices.add(newDevice);
                            // The chip type is read here only for the debug log message.
                            if (AppContextHolder.debugEnabled) {
                                // 接続先チップのデータを追加.
                                String chipType = settings.getValue("AdvertiseBleChipType");
                                CNMLACmnLog.outObjectInfo(
                                        2,
                                        CNDEBleLollipopDataFragment.this,
                                        "discoverPeripheral", "Advertiseで見つかったデバイス"
                                                + "リストに追加成功 macAddress:" + macAddress
                                                + " bluetoothAddress:" + bluetoothAddress
                                                + " deviceName:" + bluetoothName
                                                + "chipSet:" + chipType);
                            }
                        }
                    }
                }
            }
            while (false);

            // Checked again because stopScanDevices may run on another thread while this result is
            // being processed.
            if (scanStopped) {
                // ここで停止中の場合は終了
                return;
            }


            CNMLACmnLog.outObjectInfo(
                    2, this, "onScanResult", "rssi:[" + rssi + "]");

            // RSSI補正値
            int rssiOffset = 0;
            // 全てのデバイス一覧から目的の端末を取り出し
            BleDevice deviceStatus = findDeviceByAddress(CNDEBleLollipopDataFragment.this, device);

            // An RSSI of 0 is treated as no reading. A device that was not added above also ends
            // processing here.
            if (deviceStatus == null || rssi == 0) {
                // 値を取得できない
                return;
            }

            // The offset is applied only in non-sensitive mode; sensitive scans keep the raw RSSI.
            // The per-device value wins over the bleRssiOffset setting. For example, rssi -60 with
            // offset -10 adds -50, and with offset 5 adds -65.
            if (!CNDEBleLollipopDataFragment.this.isSensitive) {
                // 普通の動作
                String rssiOffsetStr = LocationPermissionUtil.getRssiOffset(deviceStatus);

                // 値が無い場合は
                if (rssiOffsetStr == null) {
                    // 補正値を文字列で取得（内部設定ファイルから）
                    rssiOffsetStr = settings.getValue("bleRssiOffset");
                }

                // 補正値を文字列から数値に変換
                rssiOffset = CNMLJCmnUtil.stringToInt(rssiOffsetStr);
            }

            // 補正値を引いてRSSIを追加
            deviceStatus.addRssi(rssi - rssiOffset);

            // チップType取得
            String chipType = settings.getValue("AdvertiseBleChipType");
            // チップタイプが未判定の場合
            if ("UNDETERMINED".equals(chipType)) {
                // While the chip type is undetermined, devices only collect RSSI and none are
                // enrolled for proximity monitoring.
                CNMLACmnLog.outObjectInfo(
                        2, this, "onLeScan", "チップ未判定");
                if (!chipCheckStarted) {
                    // フラグが未判定状態の場合はチップ判定処理を開始
                    CNMLACmnLog.outObjectInfo(
                            2, this, "onLeScan", "チップ判定開始");
                    CNMLACmnLog.outObjectMethod(2, CNDEBleLollipopDataFragment.this, "checkChipType");
                    if (!chipCheckStarted) {
                        // The flag is set before scheduling. Within this class only
                        // stopScanDevices clears it, so each scan session schedules at most one
                        // check from here.
                        chipCheckStarted = true;
                        // チップ判定用Timerを開始
                        CNMLACmnLog.outObjectMethod(2, CNDEBleLollipopDataFragment.this, "startNormalCheckTimer");
                        // Any earlier timer is cancelled before it is replaced, so only one chip
                        // check is pending.
                        if (chipCheckTimer != null) {
                            chipCheckTimer.cancel();
                            chipCheckTimer = null;
                        }
                        chipCheckTimer = new Timer();
                        // The check runs once, 100 ms later, on the timer's thread and receives
                        // this fragment.
                        chipCheckTimer.schedule(new ChipTypeCheckTask(CNDEBleLollipopDataFragment.this), 100L);
                    }
                }
            } else {
                // チップタイプが判明した場合、その設定にしたがってスキャンする
                if (scanStopped) {
                    // 停止となった場合は終了
                    return;
                }
                // Without a target every qualifying device is enrolled. With a target, only the
                // device with a matching address is enrolled.
                if (targetDevice == null) {
                    // 指定デバイスがない場合は近接状態の確認をする
                    if (isSensitive) {
                        // スキャン開始時刻と現在の時刻差が2秒を超えた場合
                        if ((System.currentTimeMillis() - scanStartTime) > 2000L) {
                            // In sensitive mode, a device not yet enrolled 2000 ms after
                            // scanStartTime is never enrolled. For example, a first result at
                            // start plus 2500 ms is skipped, although its RSSI was already added
                            // above.
                            return;
                        }
                    }
                    // The contains check stops each new advertisement from re-enrolling the device
                    // and restarting its monitoring.
                    if (!proximityDevices.contains(deviceStatus)) {
                        // 判定リストに追加
                        String onSiteStr = LocationPermissionUtil.getTouchLikeRssiDistance(deviceStatus);

                        // 値が無い場合は
                        if (onSiteStr == null) {
                            // 値を文字列で取得（内部設定ファイルから）
                            onSiteStr = settings.getValue("bleTouchLikeRssiDistance");
                        }
                        // 数値に変換
                        deviceStatus.touchLikeRssiDistance = CNMLJCmnUtil.stringToInt(onSiteStr);
                        // The per-device touch distance wins over the bleTouchLikeRssiDistance
                        // setting. Monitoring starts with the chip type read above.
                        proximityDevices.add(deviceStatus);
                        // 近接状態更新リスナーをセット
                        deviceStatus.proximityCallback = new ProximityListener();
                        // 近接状態監視を開始
                        deviceStatus.startProximityMonitoring(chipType, false);
                    }
                } else {
                    // 指定デバイスがある場合はそのデバイスの中だけで近接状態の確認をする
                    String normalizedAddress = deviceStatus.getBluetoothAddress();
                    // The target is matched by Bluetooth address string, not by object identity.
                    if (normalizedAddress != null
                            && normalizedAddress.equals(targetDevice.getBluetoothAddress())
                            && !proximityDevices.contains(deviceStatus)) {
                        // 対象デバイスを判定リストに追加
                        String onSiteStr = LocationPermissionUtil.getTouchLikeRssiDistance(deviceStatus);

                        // 値が無い場合は
                        if (onSiteStr == null) {
                            // 値を文字列で取得（内部設定ファイルから）
                            onSiteStr = settings.getValue("bleTouchLikeRssiDistance");
                        }
                        // 数値に変換
                        deviceStatus.touchLikeRssiDistance = CNMLJCmnUtil.stringToInt(onSiteStr);

                        // Same enrolment steps as the untargeted branch, applied only to the
                        // target device.
                        proximityDevices.add(deviceStatus);
                        // 近接状態更新リスナーをセット
                        deviceStatus.proximityCallback = new ProximityListener();
                        // 近接状態監視を開始
                        deviceStatus.startProximityMonitoring(chipType, false);
                    }
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Every non-null listener receives event type 3 with a null item and the busy code.
            // The platform's errorCode is not passed on, and scanCallback stays set.
            CNMLACmnLog.outObjectMethod(
                    2, this, "onScanFailed");
            // リスナにスキャンエラーを通知
            if (getListenerCount() > 0) {
                for (ItemListener<CNMLDevice> listener : listeners) {
                    if (listener != null) {
                        // リスナにスキャン開始エラーイベント通知
                        listener.onItemChanged(CNDEBleLollipopDataFragment.this, 3,
                                null, 35139859);
                    }
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Only logs. scanSettings sets no report delay, so results arrive through
            // onScanResult.
            super.onBatchScanResults(results);
            CNMLACmnLog.outObjectMethod(
                    2, this, "onBatchScanResults");
        }
    }

    // 再登録用スキャンタスク.
    public class ReRegistrationScanTask implements Runnable {
        @NonNull
        public final BluetoothAdapter adapter;

        /**
         * The adapter is captured once, when startReRegistrationScan creates the task.
         */
        public ReRegistrationScanTask(@NonNull BluetoothAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void run() {
            // Each cycle starts a scan, sleeps 100 ms, stops the scan and sleeps 10 ms, so
            // scanning restarts about every 110 ms until the flag is set.
            while (!reRegistrationStopped) {
                try {
                    // With the adapter off the cycle still sleeps and attempts the stop, waiting
                    // for the adapter to return.
                    if (adapter.isEnabled()) {
                        // LEスキャナを取得
                        BluetoothLeScanner bluetoothLeScanner =
                                adapter.getBluetoothLeScanner();
                        // スキャン開始
                        if (bluetoothLeScanner != null
                                && scanCallback != null) {
                            // BLEスキャン開始.
                            bluetoothLeScanner
                                    .startScan(null, scanSettings, scanCallback);
                        }

                    }
                    // 100ms停止
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    // 停止
                    reRegistrationStopped = true;
                } catch (IllegalArgumentException e) {
                    CNMLACmnLog.outObjectInfo(
                            2, this, "ReRegistrationBleScanTask",
                            "Exception:" + e.getMessage());
                    // An IllegalArgumentException from startScan ends the loop in the same way as
                    // a stop request.
                    reRegistrationStopped = true;
                }
                // LEスキャナを取得
                BluetoothLeScanner bluetoothLeScanner =
                        adapter.getBluetoothLeScanner();
                // スキャン停止
                if (bluetoothLeScanner != null
                        && scanCallback != null) {
                    // The scan is stopped after every burst, including the last one before
                    // exiting.
                    bluetoothLeScanner.stopScan(scanCallback);
                }
                if (!reRegistrationStopped) {
                    try {
                        // 10ms停止
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        // 停止
                        scanCallback = null;
                        // An interrupt during the short pause also ends the loop and clears the
                        // callback.
                        reRegistrationStopped = true;
                    }
                } else {
                    // 停止
                    scanCallback = null;
                    // Clearing scanCallback here lets a later startNormalScan or
                    // startReRegistrationScan create a new callback.
                    break;
                }
            }
            // チップタイプがNOTIFY_ONCE_CHIPの場合は通常スキャンを行う
            final String chipSetting = settings.getValue("AdvertiseBleChipType");
            // After the loop, the NOTIFY_ONCE_CHIP setting switches to a continuous normal scan
            // started from this task's thread. This works because scanCallback was just cleared.
            if ("NOTIFY_ONCE_CHIP".equals(chipSetting)) {
                startNormalScan();
            }
        }

    }

    // デバイスの近接状態の変化を受け取るlistener
    public class ProximityListener implements BleDeviceStatus.ProximityCallback {

        public ProximityListener() {
            super();
        }

        @Override
        public void onProximityChanged(
                @NonNull BleDeviceStatus status,
                @NonNull ProximityState state, int errorCode) {
            // 指定デバイスが指定されている場合
            if (targetDevice != null) {
                // With a target set, every change, including ones carrying errors, is forwarded to
                // each listener as event type 0 with the status.
                if (getListenerCount() > 0) {
                    // クライアントに通知
                    for (ItemListener<CNMLDevice> listener : listeners) {
                        if (listener != null) {
                            // 近接状態の変更を通知
                            listener.onItemChanged(CNDEBleLollipopDataFragment.this,
                                    0,
                                            status, errorCode);
                        }
                    }
                }
            } else {
                // 指定デバイスが指定されていない場合
                if (!isSensitive) {
                    // In non-sensitive mode without a target, error results are ignored.
                    // TOUCH_LIKE, IMMEDIATE or NEAR adds the device to nearDevices once.
                    if (errorCode != 0) {
                        return;
                    }
                    // 位置状態が特定の場合
                    if (state == ProximityState.TOUCH_LIKE
                            || state == ProximityState.IMMEDIATE
                            || state == ProximityState.NEAR) {

                        // スレッドセーフのためnearDevicesのlockを実施
                        synchronized (nearDevices) {

                            // 近接状態に追加.
                            if (!nearDevices.contains(status)) {
                                status.proximityCallback = null;
                                // The callback is detached first, so the device sends this
                                // listener no further changes. The cast holds because monitoring
                                // is started in this class only on BleDevice instances.
                                nearDevices.add((BleDevice) status);
                            }
                        }

                    }
                } else {
                    // 経過時間.
                    long nowTime = System.currentTimeMillis();
                    // 監視開始2秒以内は結果を処理しない
                    if ((nowTime - scanStartTime) <= 2000L) {
                        // In sensitive mode, results within 2000 ms of scanStartTime are ignored.
                        return;
                    }
                    // Any known state stops monitoring that device, but it stays in
                    // proximityDevices.
                    if (state != ProximityState.UNKNOWN) {
                        // ProximityState取得
                        synchronized (proximityDevices) {
                            int i = proximityDevices.indexOf(status);
                            if (i > -1) {
                                // 近接状態監視を停止
                                proximityDevices.get(i).stopProximityMonitoring();
                            }
                        }
                    } else {
                        // ProximityState未取得
                        // 経過時間.
                        long castTime = System.currentTimeMillis() - scanStartTime;
                        // 監視開始から12秒過ぎたら監視を停止
                        if (castTime >= 12000L) {
                            // An UNKNOWN state stops monitoring only after 12000 ms. For example,
                            // UNKNOWN at 8 s is ignored, while at 12.5 s monitoring stops.
                            synchronized (proximityDevices) {
                                int i = proximityDevices.indexOf(status);
                                if (i > -1) {
                                    // 近接状態監視を停止
                                    proximityDevices.get(i).stopProximityMonitoring();
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onProximityLost(@NonNull BleDeviceStatus status, int errorCode) {
            // isSensitive指定時
            if (isSensitive) {
                // 指定デバイスの指定がない場合
                if (targetDevice == null) {
                    // Acts only in sensitive mode without a target. The lost device is removed,
                    // and once the list is empty each listener gets event type 1 with a null item,
                    // even if this device was not in the list.
                    synchronized (proximityDevices) {
                        int i = proximityDevices.indexOf(status);
                        if (i > -1) {
                            // 削除.
                            proximityDevices.remove(i);
                        }
                        // すべて無くなった場合は、Listenerに通知する
                        if (proximityDevices.size() == 0 && getListenerCount() > 0) {
                            // クライアントに通知
                            for (ItemListener<CNMLDevice> listener : listeners) {
                                if (listener != null) {
                                    // リストの変更を通知
                                    listener.onItemChanged(CNDEBleLollipopDataFragment.this,
                                            1, null, errorCode);
                                }
                            }
                        }
                    }
                }
            }

        }
    }
}
