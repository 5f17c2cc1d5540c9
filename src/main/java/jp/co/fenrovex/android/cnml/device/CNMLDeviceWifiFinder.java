/*
 * Discovers devices on the network through one process-wide finder. A start request may first
 * check for a DNS server on the network, and then it queues a find operation. Each device the find
 * reports is built by the factory and held in a processing list while it updates itself. It moves
 * into the IPv4 or IPv6 found list when that update succeeds and passes the filter. Results arrive
 * through three callbacks from background operations, so each found and processing list has its
 * own lock, and the receiver is guarded by the instance lock. Until initialize supplies a factory
 * and an update-key holder, every reported device is dropped.
 */
package jp.co.fenrovex.android.cnml.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLNetwork;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.operation.CNMLExistDNSOperation;
import jp.co.fenrovex.android.cnml.device.operation.CNMLFindOperation;
import jp.co.fenrovex.android.cnml.type.CNMLWifiFindModeType;

/**
 * ネットワーク内の端末を探索するためのクラス。<br>
 *
 */
public class CNMLDeviceWifiFinder extends CNMLDeviceFinderBase
        implements
        CNMLFindOperation.ReceiverInterface,
        CNMLDevice.UpdateReceiverInterface,
        CNMLExistDNSOperation.ReceiverInterface {
    /**
     * デバイス探索用インスタンス。<br>
     *
     */
    @NonNull
    private static final CNMLDeviceWifiFinder instance = new CNMLDeviceWifiFinder();
    /**
     * 各デバイスからデバイス状態を受け取るレシーバ。<br>
     * null に設定された場合、各デバイスからデバイス状態を受け取らない。<br>
     * デフォルトは null。<br>
     *
     */
    @Nullable
    protected ReceiverInterface mWifiFindReceiver = null;
    /**
     * デバイス探索で生成された {@link java.util.concurrent.Future} ({@link #stopFindDevice} でキャンセルするため保持)。<br>
     * <code>null</code> の場合は生成していない。<br>
     *
     */
    @Nullable
    private Future<?> mFindFuture = null;
    /**
     * IPv6のデバイス一覧。<br>
     *
     */
    @NonNull
    protected final List<CNMLDevice> mFoundDevicesV6 = new ArrayList<>();
    /**
     * 状態を後から更新するデバイスの一覧。<br>
     *
     */
    @NonNull
    private final List<CNMLDevice> mProcessingDevices = new ArrayList<>();
    /**
     * 状態を後から更新するIPv6のデバイスの一覧。<br>
     *
     */
    @NonNull
    private final List<CNMLDevice> mProcessingDevicesV6 = new ArrayList<>();
    /**
     * デバイス探索する同ネットワーク内DNSが存在するかのチェックで生成された {@link java.util.concurrent.Future} ({@link #stopFindDevice} でキャンセルするため保持)。<br>
     * <code>null</code> の場合は生成していない。<br>
     *
     */
    @Nullable
    private Future<?> mExistDNSFuture = null;
    /**
     * デバイス探索する同ネットワーク内にDNSが存在するか否かのフラグ。<br>
     *
     */
    private boolean mFindIsExistDNS = false;
    /**
     * デバイス探索対象のアドレス。<br>
     *
     */
    @Nullable
    private String mFindDeviceAddress = null;
    /**
     * デバイス探索の実行範囲。<br>
     *
     */
    @NonNull
    private CNMLWifiFindModeType mWifiFindMode = CNMLWifiFindModeType.ALL;
    /**
     * SNMP設定情報。<br>
     *
     */
    @Nullable
    private CNMLSnmpSettingInfo mSnmpSettingInfo = null;

    /**
     * ネットワーク内の端末を探索するためのクラス。<br>
     *
     */
    private CNMLDeviceWifiFinder() {
    }

    /**
     * このアプリで唯一のクラスインスタンスを取得する。<br>
     *
     * @return クラスインスタンス
     */
    @NonNull
    public static CNMLDeviceWifiFinder getInstance() {
        return instance;
    }

    /**
     * このクラス内で使用する変数を初期化する。<br>
     *
     * @param factory   デバイスインスタンス生成用ファクトリー
     * @param keyHolder デバイスのアップデート時に使用するキーを取得するためのインターフェース
     */
    public static void initialize(@Nullable final CNMLDeviceFactoryInterface factory, @Nullable final CNMLDeviceUpdateKeyInterface keyHolder) {
        // findOperationNotify needs both of these, and while either is null it ignores each device
        // it is told about.
        instance.mDeviceFactory = factory;
        instance.mDeviceUpdateKey = keyHolder;
        // Each list is cleared under the same lock the callbacks take, so clearing does not
        // interleave with a callback reading or adding to that list.
        synchronized (instance.mFoundDevices) {
            instance.mFoundDevices.clear();
        }
        synchronized (instance.mProcessingDevices) {
            instance.mProcessingDevices.clear();
        }
        synchronized (instance.mFoundDevicesV6) {
            instance.mFoundDevicesV6.clear();
        }
        synchronized (instance.mProcessingDevicesV6) {
            instance.mProcessingDevicesV6.clear();
        }
        // The futures are dropped here without being cancelled; stopFindDevice is what cancels
        // running work.
        instance.mDeviceFilter = null;
        instance.mFindFuture = null;
        instance.mExistDNSFuture = null;
        instance.mFindDeviceAddress = null;
        // With no receiver, finish and found notifications go nowhere until setReceiver is called
        // again.
        instance.mWifiFindReceiver = null;
        instance.mSnmpSettingInfo = null;
    }

    /**
     * このクラス内で使用する変数を終了する。<br>
     *
     */
    public static void terminate() {
        // Mirrors initialize but also clears the factory and key holder, so findOperationNotify
        // drops every device until initialize runs again.
        synchronized (instance.mFoundDevices) {
            instance.mFoundDevices.clear();
        }
        synchronized (instance.mProcessingDevices) {
            instance.mProcessingDevices.clear();
        }
        synchronized (instance.mFoundDevicesV6) {
            instance.mFoundDevicesV6.clear();
        }
        synchronized (instance.mProcessingDevicesV6) {
            instance.mProcessingDevicesV6.clear();
        }
        instance.mDeviceFactory = null;
        instance.mDeviceUpdateKey = null;
        instance.mDeviceFilter = null;
        instance.mFindFuture = null;
        instance.mExistDNSFuture = null;
        instance.mFindDeviceAddress = null;
        instance.mWifiFindReceiver = null;
        instance.mSnmpSettingInfo = null;
    }

    /**
     * 実行範囲の条件内で、デバイスの探索が起動可能かをチェックする。<br>
     *
     * @return [true]:起動可能、[false]:起動不可
     */
    private boolean isAvailableStartFindForWifiFindMode () {
        // Starts as true, so an empty address or a DNS name passes in every mode; only a literal
        // address is checked against the mode.
        boolean ret = true;
        if (!CNMLJCmnUtil.isEmpty(mFindDeviceAddress) && !CNMLNetwork.isDNSName(mFindDeviceAddress)) {
            // For example, in IPV4 mode an address that isIPv6Address accepts gives false, and
            // startFindOperation then returns 1 without queuing anything.
            switch (mWifiFindMode) {
                case IPV4:
                    ret = !CNMLNetwork.isIPv6Address(mFindDeviceAddress);
                    break;
                case IPV6:
                    ret = CNMLNetwork.isIPv6Address(mFindDeviceAddress);
                    break;
                // IPv4とIPv6は、状態を組み合わせているため、ALLのみでよい。
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * デバイス探索の処理を開始する。<br>
     *
     * @return 処理結果 [0]:正常、[1以上]:異常
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    private int startFindOperation() {
        final int ret;

        // A mode mismatch is reported with the same code 1 as a rejected queue.
        if (isAvailableStartFindForWifiFindMode()) {
            // The operation gets the target address (null for a whole-network search) and the SNMP
            // settings saved by startFindDevice, and it reports back through findOperationNotify
            // and findOperationFinishNotify on this instance.
            final CNMLFindOperation operation = new CNMLFindOperation(mFindDeviceAddress, mSnmpSettingInfo);
            operation.setReceiver(instance);
            try {
                // The future is kept so that stopFindDevice and existDNSOperationFinishNotify can
                // cancel this find; a null future from the manager counts as failure.
                mFindFuture = CNMLOperationManager.addOperation("FindManager", operation);
                ret = (mFindFuture != null) ? 0 : 1;
            } catch (final RejectedExecutionException e) {
                mFindFuture = null;
                CNMLACmnLog.out(e);
                return 1;
            }
        } else {
            ret = 1;
        }
        return ret;
    }

    /**
     * 端末の探索で使用されたDNS存在確認タスクの処理結果通知を受け取るメソッド。<br>
     *
     * @param in_operation  処理を行ったオブジェクト
     * @param in_findIsExistDNS
     *                      [true]:同ネットワークにDNSあり<br>
     *                      [false]:同ネットワークにDNSなし
     * @param in_result     終了結果
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    @Override
    public void existDNSOperationFinishNotify(@NonNull final CNMLExistDNSOperation in_operation, final boolean in_findIsExistDNS, final int in_result) {
        // The DNS check has ended, so its future is released before anything else.
        mExistDNSFuture = null;
        // Saved for findOperationNotify, which requests the Address key only when a DNS server
        // exists.
        mFindIsExistDNS = in_findIsExistDNS;
        int result = in_result;
        if (result == 0) {
            // A host name was given but no DNS server was found, so a successful check is turned
            // into failure 1 and no find starts.
            if (!CNMLJCmnUtil.isEmpty(mFindDeviceAddress) && !mFindIsExistDNS) {
                if (CNMLNetwork.isDNSName(mFindDeviceAddress)) {
                    result = 1;
                }
            }
        }
        if (result == 0) {
            // A find still running from before is cancelled, so only one find operation reports
            // into the shared lists.
            if (mFindFuture != null) {
                if (!mFindFuture.isCancelled() && !mFindFuture.isDone()) {
                    mFindFuture.cancel(true);
                    mFindFuture = null;
                }
            }
            result = startFindOperation();
        }

        // Every failure, whether from the check, the host-name rule or the queue, is reported once
        // as a finished search with that code, and the SNMP settings are dropped.
        if (result != 0) {
            mSnmpSettingInfo = null;
            // The receiver is read into a local once, so the null check and the call use the same
            // object.
            final ReceiverInterface receiver = mWifiFindReceiver;
            if (receiver != null) {
                receiver.findDeviceFinishNotify(this, result);
            }
        }
    }

    /**
     * 端末の探索で使用されたタスクの処理結果通知を受け取るメソッド。<br>
     *
     * @param in_operation  処理を行ったオブジェクト
     * @param in_result     終了結果
     */
    @Override
    public void findOperationFinishNotify(@NonNull final CNMLFindOperation in_operation, final int in_result) {
        CNMLACmnLog.outObjectMethod(3, this, "findOperationFinishNotify", "■デバイス探索完了");
        // The instance lock pairs with setReceiver, so the receiver cannot be swapped in the
        // middle of the notification.
        synchronized (instance) {
            // The settings are only needed while the find runs, and the next startFindDevice
            // creates fresh ones.
            mSnmpSettingInfo = null;
            final ReceiverInterface receiver = mWifiFindReceiver;
            if (receiver != null) {
                receiver.findDeviceFinishNotify(this, in_result);
            }
        }
    }

    /**
     * 端末の見つかったデバイスに関する情報が通知されるメソッド。<br>
     *
     * @param in_operation  処理を行ったオブジェクト
     * @param in_deviceInfo デバイス情報（取得失敗の場合は null）
     * @param in_result     取得処理結果 [0:正常/0以外:異常]
     */
    @RequiresPermission(allOf = {"android.permission.INTERNET",
                                 "android.permission.ACCESS_NETWORK_STATE"})
    @Override
    public void findOperationNotify(@NonNull final CNMLFindOperation in_operation, @Nullable final HashMap<String, String> in_deviceInfo, final int in_result) {
        // A failed lookup, or a missing factory, key holder or key list, drops this report
        // silently while the search carries on.
        if (in_result != 0) {
            return;
        }
        final CNMLDeviceFactoryInterface factory = mDeviceFactory;
        final CNMLDeviceUpdateKeyInterface holder = mDeviceUpdateKey;
        if ((in_deviceInfo == null) || (factory == null) || (holder == null)) {
            return;
        }
        final List<String> activeUpdateKeys = holder.get();
        if (activeUpdateKeys == null) {
            return;
        }
        // The factory may reject the info by returning null.
        final CNMLDevice device = factory.createDevice(in_deviceInfo);
        if (device == null) {
            return;
        }
        // The list pair is chosen by whether the raw info has an IPv6Address entry, so a report
        // goes either to the IPv6 lists or to the IPv4 lists.
        final boolean isIpv6Address = in_deviceInfo.get("IPv6Address") != null;

        // Devices already found in this search are skipped; indexOf compares with equals, so a
        // device reported twice is not listed twice.
        if (isIpv6Address) {
            synchronized (mFoundDevicesV6) {
                final int index = mFoundDevicesV6.indexOf(device);
                CNMLACmnLog.outObjectInfo(2, this, "findOperationNotify", "foundDevicesV6に登録済み - " + (index >= 0));
                if (index >= 0) {
                    return;
                }
            }
        } else {
            synchronized (mFoundDevices) {
                final int index = mFoundDevices.indexOf(device);
                CNMLACmnLog.outObjectInfo(2, this, "findOperationNotify", "foundDevicesに登録済み - " + (index >= 0));
                if (index >= 0) {
                    return;
                }
            }
        }
        // The check and the add happen under one lock, so two reports of the same device cannot
        // both pass and start two updates.
        if (isIpv6Address) {
            synchronized (mProcessingDevicesV6) {
                final int index = mProcessingDevicesV6.indexOf(device);
                CNMLACmnLog.outObjectInfo(2, this, "findOperationNotify", "processingDevicesV6に登録済み - " + (index >= 0));
                if (index >= 0) {
                    return;
                }
                mProcessingDevicesV6.add(device);
            }
        } else {
            synchronized (mProcessingDevices) {
                final int index = mProcessingDevices.indexOf(device);
                CNMLACmnLog.outObjectInfo(2, this, "findOperationNotify", "processingDevicesに登録済み - " + (index >= 0));
                if (index >= 0) {
                    return;
                }
                mProcessingDevices.add(device);
            }
        }
        // The keys are copied so that adding Address leaves the holder's list unchanged.
        final List<String> updateKeys = new ArrayList<>(activeUpdateKeys);

        // アドレス名で探索した場合は、端末に接続できるアドレスはついているので、DNSが存在する場合は反転引き
        if (mFindIsExistDNS) {
            // Address is requested only for a whole-network search on a network with DNS, and
            // never for a link-local IPv6 address. For example, with DNS present, no target
            // address and a link-local IPv6Address, isRequedtAddress is false and only the
            // holder's keys are used.
            final boolean isAddressNull = CNMLJCmnUtil.isEmpty(mFindDeviceAddress);
            final boolean isAddressLinkLocal = isIpv6Address && CNMLNetwork.isLinkLocalAddress(in_deviceInfo.get("IPv6Address"));
            final boolean isRequedtAddress = isAddressNull && !isAddressLinkLocal;
            if (isRequedtAddress) {
                updateKeys.add("Address");
            }
        }

        // The receiver is set before update so that updateFinishNotify sees the result; the device
        // stays in the processing list until then.
        device.setUpdateReceiver(this);
        device.update(updateKeys);
    }

    /**
     * IPバージョン4のデバイス一覧を取得する。<br>
     *
     * @return IPバージョン4のデバイス一覧
     */
    @NonNull
    @Override
    public List<CNMLDevice> getFoundDevices() {
        // A copy is returned under the lock, so callers can iterate it while callbacks keep
        // adding.
        synchronized (mFoundDevices) {
            return new ArrayList<>(mFoundDevices);
        }
    }

    /**
     * IPバージョン6のデバイス一覧を取得する。<br>
     *
     * @return IPバージョン6のデバイス一覧
     */
    @NonNull
    public List<CNMLDevice> getFoundDevicesV6() {
        synchronized (mFoundDevicesV6) {
            return new ArrayList<>(mFoundDevicesV6);
        }
    }

    /**
     * デバイスに対するフィルタ処理を設定する。<br>
     *
     * @param filter    デバイスフィルタ（null：フィルタリングを行わない）
     */
    @Override
    public void setDeviceFilter(@Nullable final CNMLDeviceFilterInterface filter) {
        // The filter is read once per update result in updateFinishNotify; devices already in a
        // found list are not filtered again.
        mDeviceFilter = filter;
    }

    /**
     * デバイスの状態を受け取るレシーバを設定する。<br>
     *
     * @param in_receiver   レシーバ (null の場合はデバイスの状態の受け取りなし)
     */
    public void setReceiver(@Nullable final ReceiverInterface in_receiver) {
        // This is the same lock the notifying callbacks hold while they read the receiver.
        synchronized (instance) {
            mWifiFindReceiver = in_receiver;
        }
    }

    /**
     * 同じネットワーク内にある端末の探索を開始する。<br>
     * 探索する端末が見つかると {@link #getFoundDevices} からデータを取得することが出来る。
     * 端末が見つかる度に {@link ReceiverInterface#foundDevicesNotify} にて通知される。<br>
     * デバイスに対するフィルタ処理が設定されていた場合 {@link #getFoundDevices} や {@link ReceiverInterface#foundDevicesNotify} で
     * フィルタ条件に適合したデバイスのみが指定される。<br>
     * デバイスの探索を終了するには {@link #stopFindDevice} を呼び出す。<br>
     *
     * @return 処理結果 [0:探索開始/1:探索開始失敗]
     */
    @RequiresPermission(allOf = {"android.permission.INTERNET",
                                 "android.permission.ACCESS_NETWORK_STATE"})
    @Override
    public int startFindDevice() {
        // A null address means a whole-network search, which always goes through the DNS check
        // first.
        return startFindDevice(null);
    }

    /**
     * 同じネットワーク内にある端末の探索を開始する。<br>
     * 探索する端末が見つかると {@link #getFoundDevices} からデータを取得することが出来る。
     * 端末が見つかる度に {@link ReceiverInterface#foundDevicesNotify} にて通知される。<br>
     * デバイスに対するフィルタ処理が設定されていた場合 {@link #getFoundDevices} や {@link ReceiverInterface#foundDevicesNotify} で
     * フィルタ条件に適合したデバイスのみが指定される。<br>
     * デバイスの探索を終了するには {@link #stopFindDevice} を呼び出す。<br>
     *
     * @param address   探索するデバイスのアドレス
     * @return 処理結果 [0:探索開始/1:探索開始失敗]
     */
    @RequiresPermission(allOf = {"android.permission.INTERNET",
                                 "android.permission.ACCESS_NETWORK_STATE"})
    public int startFindDevice(@Nullable final String address) {
        // The earlier search is stopped first, so its futures and pending device updates cannot
        // feed the lists this call is about to reset.
        stopFindDevice();
        final CNMLSnmpSettingInfo settingInfo = CNMLManager.createSnmpSettingInfo();

        // Invalid SNMP settings fail before the found lists are cleared, so the results of the
        // previous search are kept.
        if (!CNMLNetwork.isCheckSnmpSetting(settingInfo)) {
            return 1;
        }

        mSnmpSettingInfo = settingInfo;
        CNMLACmnLog.outObjectMethod(3, this, "startFindDevice", "■デバイス探索開始");
        synchronized (mFoundDevices) {
            mFoundDevices.clear();
        }
        synchronized (mFoundDevicesV6) {
            mFoundDevicesV6.clear();
        }
        // The mode is read at each start; isAvailableStartFindForWifiFindMode uses it, and
        // updateFinishNotify uses it to gate notifications.
        mWifiFindMode = CNMLManager.getWifiFindMode();

        int ret;
        // An empty address or a host name runs the DNS check first, and the find then starts from
        // existDNSOperationFinishNotify. A literal address skips the check and starts the find at
        // once.
        if (CNMLJCmnUtil.isEmpty(address) || CNMLNetwork.isDNSName(address)) {
            final CNMLExistDNSOperation operation = new CNMLExistDNSOperation();
            operation.setReceiver(instance);

            // The address is set before the check is queued, because existDNSOperationFinishNotify
            // reads it and may run on another thread as soon as the operation is added.
            mFindDeviceAddress = address;
            try {
                mExistDNSFuture = CNMLOperationManager.addOperation("ExistDNS", operation);
                // A return of 0 here only means the check was queued; the outcome of the search
                // arrives later through findDeviceFinishNotify.
                ret = (mExistDNSFuture != null) ? 0 : 1;
            } catch (final RejectedExecutionException e) {
                mExistDNSFuture = null;
                CNMLACmnLog.out(e);
                ret = 1;
            }
        } else {
            // No DNS check runs on this path, so the flag is reset and findOperationNotify will
            // not request the Address key.
            mFindIsExistDNS = false;
            mFindDeviceAddress = address;
            ret = startFindOperation();
        }
        return ret;
    }

    /**
     * 同じネットワーク内にある端末の探索を終了する。<br>
     *
     */
    @Override
    public void stopFindDevice() {
        // A future is cancelled and released only while it is still running; a finished or
        // already-cancelled one stays referenced.
        if (mExistDNSFuture != null) {
            if (!mExistDNSFuture.isCancelled() && !mExistDNSFuture.isDone()) {
                mExistDNSFuture.cancel(true);
                mExistDNSFuture = null;
            }
        }
        if (mFindFuture != null) {
            if (!mFindFuture.isCancelled() && !mFindFuture.isDone()) {
                mFindFuture.cancel(true);
                mFindFuture = null;
            }
        }

        // Emptying the processing lists makes updateFinishNotify ignore results for devices that
        // were still updating.
        synchronized (mProcessingDevicesV6) {
            mProcessingDevicesV6.clear();
        }
        synchronized (mProcessingDevices) {
            mProcessingDevices.clear();

            // Pending operations on the DeviceUpdate and DeviceReverseName queues are cancelled
            // while the IPv4 processing lock is still held.
            CNMLOperationManager.cancelOperations("DeviceUpdate", false);
            CNMLOperationManager.cancelOperations("DeviceReverseName", false);
        }

        // The found lists are left as they are, so getFoundDevices still returns the last results
        // after a stop.
        mFindDeviceAddress = null;
    }


    /**
     * デバイス更新完了。<br>
     *
     * @param in_device     デバイス情報
     * @param in_result     取得処理結果 [0:正常]
     */
    @Override
    public void updateFinishNotify(@NonNull final CNMLDevice in_device, final int in_result) {
        CNMLACmnLog.outObjectMethod(3, this, "updateFinishNotify", "デバイス更新完了 - " + in_device.getDeviceName() + "（" + in_device.getAddress() + "） - " + in_result);

        // The list pair is chosen here from the updated device's IPv6 address, not from the raw
        // info used in findOperationNotify.
        if (!CNMLJCmnUtil.isEmpty(in_device.getIpv6Address())) {
            synchronized (mProcessingDevicesV6) {
                final int index = mProcessingDevicesV6.indexOf(in_device);
                // A device that is not in the processing list belongs to a stopped or reset
                // search, so its result is dropped.
                if (index < 0) {
                    return;
                }

                if (in_result == 0) {
                    // A rejected device stays in the processing list, so findOperationNotify skips
                    // any later report of it in this search and it is never updated again.
                    final CNMLDeviceFilterInterface filter = mDeviceFilter;
                    // フィルタ対象外のデバイスは処理中一覧に残したまま終了する
                    if ((filter != null) && !filter.isAvailableDevice(in_device)) {
                        return;
                    }
                    CNMLACmnLog.outObjectMethod(3, this, "updateFinishNotify", "デバイス一覧に追加 - " + in_device.getDeviceName() + "（" + in_device.getAddress() + "）");
                    synchronized (mFoundDevicesV6) {
                        // Replacing an equal entry instead of adding keeps a single entry per
                        // device.
                        final int targetIndex = mFoundDevicesV6.indexOf(in_device);
                        if (targetIndex < 0) {
                            mFoundDevicesV6.add(in_device);
                        } else {
                            mFoundDevicesV6.set(targetIndex, in_device);
                        }
                    }
                    synchronized (instance) {
                        final ReceiverInterface receiver = mWifiFindReceiver;
                        // The found list is updated in every mode, but the receiver hears about
                        // IPv6 devices only when the mode's flag shares a bit with IPV6's flag.
                        if (((mWifiFindMode.getFlag() & CNMLWifiFindModeType.IPV6.getFlag()) > 0) && (receiver != null)) {
                            receiver.foundDevicesV6Notify(this, in_result);
                        }
                    }
                }
                // This runs after a success and after a failed update; a failed device is removed
                // without being listed, so a later report of it can try again.
                mProcessingDevicesV6.remove(index);
            }
        } else {
            // These are the same steps as the IPv6 branch, using the IPv4 lists, the IPV4 mode
            // flag and foundDevicesNotify.
            synchronized (mProcessingDevices) {
                final int index = mProcessingDevices.indexOf(in_device);
                if (index < 0) {
                    return;
                }

                if (in_result == 0) {
                    final CNMLDeviceFilterInterface filter = mDeviceFilter;
                    // フィルタ対象外のデバイスは処理中一覧に残したまま終了する
                    if ((filter != null) && !filter.isAvailableDevice(in_device)) {
                        return;
                    }
                    CNMLACmnLog.outObjectMethod(3, this, "updateFinishNotify", "デバイス一覧に追加 - " + in_device.getDeviceName() + "（" + in_device.getAddress() + "）");
                    synchronized (mFoundDevices) {
                        final int targetIndex = mFoundDevices.indexOf(in_device);
                        if (targetIndex < 0) {
                            mFoundDevices.add(in_device);
                        } else {
                            mFoundDevices.set(targetIndex, in_device);
                        }
                    }
                    synchronized (instance) {
                        final ReceiverInterface receiver = mWifiFindReceiver;
                        if (((mWifiFindMode.getFlag() & CNMLWifiFindModeType.IPV4.getFlag()) > 0) && (receiver != null)) {
                            receiver.foundDevicesNotify(this, in_result);
                        }
                    }
                }
                mProcessingDevices.remove(index);
            }
        }
    }

    /**
     * ネットワーク内の端末を探索するためのクラスのリスナーインターフェース。<br>
     *
     */
    public interface ReceiverInterface
            extends
            CNMLDeviceFinderReceiverInterface {
        /**
         * IPv6のデバイスが見つかった際に呼び出されるメソッド。<br>
         *
         * @param finder    探索しているファインダークラス
         * @param in_result 取得処理結果
         */
        void foundDevicesV6Notify(@NonNull final CNMLDeviceWifiFinder finder, int in_result);
    }
}
