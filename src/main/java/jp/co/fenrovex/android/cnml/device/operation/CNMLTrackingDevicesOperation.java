/*
 * Tracks previously found printers whose IP address may have changed and reports the updated
 * device records to a receiver. The constructor keeps only devices that are not manually
 * registered and that have an address for the current Wi-Fi find mode. When there is exactly one
 * device, run first asks it directly for its MAC address and ends at once if the MAC matches.
 * Otherwise run starts a CNMLFindOperation that reports to this object and waits on this object's
 * monitor. findOperationNotify matches each found device to the list by MAC address, removes it,
 * updates its addresses and notifies the receiver when they changed. The wait ends when the search
 * finishes, the list empties or a 4-second timer fires; the search is then cancelled and the
 * devices still in the list are reported as unfound.
 */
package jp.co.fenrovex.android.cnml.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLNetwork;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLSnmpSettingInfo;

/**
 * <pre>
 *  接続先プリンタの追従クラス
 *  内部でCNMLFindOperationを実行し、
 *  見つけたCNMLDeviceの情報をリターンするクラス
 * </pre>
 */
public class CNMLTrackingDevicesOperation extends CNMLOperation implements CNMLFindOperation.ReceiverInterface {
    static {
        // Loads the native library that backs the static native methods, once, when the class is
        // initialized.
        System.loadLibrary("mprint");
    }

    //=============================================================================================
    // definition of field
    //=============================================================================================
    /**
     * 追従するプリンタ情報のリスト
     */
    @NonNull
    private final List<CNMLDevice> mList;

    /**
     * レシーバー
     */
    @Nullable
    private ReceiverInterface mReceiver;

    /**
     * SNMP設定情報クラス
     */
    @NonNull
    private final CNMLSnmpSettingInfo mSnmpSettingInfo;

    /**
     * 検索処理のFuture
     */
    @Nullable
    private Future<?> findFuture = null;

    /**
     * 終了タイマー
     */
    @Nullable
    private Timer mStopTimer;

    /**
     * 終了するまでの時間(msec)
     */
    private static final long FINISH_INTERVAL = 4000;

    /**
     * ロックオブジェクト
     */
    @NonNull
    private final CNMLTrackingDevicesOperation mTrackingOperation = this;

    //=============================================================================================
    // definition of method
    //=============================================================================================
    /**
     * <pre>
     *  コンストラクタです。
     * </pre>
     *
     * @param list             接続先情報リスト
     * @param snmpSettingInfo  SNMP設定情報クラス
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public CNMLTrackingDevicesOperation(@Nullable List<CNMLDevice> list, @NonNull CNMLSnmpSettingInfo snmpSettingInfo) {
        super();
        // Copies into a new list, so removals made while tracking never change the caller's list.
        this.mList = new ArrayList<>();
        // A null list leaves nothing to track, and run then returns at once, sending only the
        // finish notification.
        if (list != null) {
            for (CNMLDevice dev : list) {
                // Null entries, manually registered devices and devices lacking an address of the
                // current find mode are all dropped here.
                if ((dev != null)
                            && !dev.isManuallyRegister()
                            && isTrackingDeviceForFindMode(dev)) {
                    mList.add(dev);
                }
            }
        }
        this.mSnmpSettingInfo = snmpSettingInfo;
    }

    /**
     * <pre>
     *  スレッドの通知を行う
     * </pre>
     *
     * @param operation スレッド実行中のCNMLTrackingDevicesOperation
     */
    public static void notifyTrackingOperation(CNMLTrackingDevicesOperation operation) {
        // Static entry point used by the stop timer's task to wake the thread that is waiting in
        // run.
        operation.notifyOperation();
    }

    /**
     * <pre>
     *  追従対象のプリンタかを確認
     * </pre>
     *
     * @param device プリンタ情報
     *
     * @return 追従対象のプリンタの場合、true
     */
    private boolean isTrackingDeviceForFindMode(@NonNull CNMLDevice device) {
        final boolean result;
        // Example: in IPV4 mode a device that has only an IPv6 address is skipped, while any mode
        // other than IPV4 or IPV6 accepts every device.
        switch (CNMLManager.getWifiFindMode()) {
            case IPV4:
                result = device.getIpAddress() != null;
                break;
            case IPV6:
                result = device.getIpv6Address() != null;
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    /**
     * <pre>
     *  synchronizedのラップ関数
     * </pre>
     */
    private void notifyOperation() {
        // notify must be called while holding the monitor that is waited on; mTrackingOperation is
        // this, the same object run waits on.
        synchronized (mTrackingOperation) {
            mTrackingOperation.notify();
        }
    }

    /**
     * <pre>
     *  CNMLFindOperationの完了通知
     * </pre>
     *
     * @param operation 処理成功後のCNMLFindOperation
     * @param lastResult 通信の結果
     */
    @Override
    public void findOperationFinishNotify(@NonNull CNMLFindOperation operation, int lastResult) {
        // CNMLFindOperationの完了通知がくるまで待つ処理を抜ける
        // synchronizedのラップ関数
        notifyOperation();
    }

    /**
     * <pre>
     *  CNMLFindOperationの処理結果を通知
     *  通知は追従するプリンタのIPアドレスが見つかった場合のみ。
     * </pre>
     *
     * @param operation        処理クラス
     * @param foundDeviceInfo  見つかった端末情報
     * @param lastResult       通信の結果
     */
    @Override
    public void findOperationNotify(@NonNull CNMLFindOperation operation, @Nullable HashMap<String, String> foundDeviceInfo, int lastResult) {
        // Failed results and missing data are ignored, and so is every result after all tracked
        // devices have been matched.
        if ((foundDeviceInfo == null)
                || (lastResult != 0)
                || (mList.size() == 0)) {
            return;
        }

        // Keys read from the found device's map. Processing continues only if MACAddress and
        // Address are present, together with at least one of IPAddress and IPv6Address.
        final String macAddress   = foundDeviceInfo.get("MACAddress");
        final String address      = foundDeviceInfo.get("Address");
        final String newIpAddress = foundDeviceInfo.get("IPAddress");
        final String newIpv6Address = foundDeviceInfo.get("IPv6Address");

        if ((macAddress == null) || (address == null) || ((newIpAddress == null) && (newIpv6Address == null))) {
            return;
        }

        // The address family is chosen by which field is present; when both IPv4 and IPv6
        // addresses are given, the IPv6 path is taken.
        final boolean isIpv6Mode = newIpv6Address != null;

        final int size = mList.size();
        CNMLDevice targetDevice = null;
        int targetIndex = 0;

        // Linear search by MAC address; only the first device with that MAC is taken.
        for (int i = 0; i < size; i++) {
            final CNMLDevice device = mList.get(i);

            if (macAddress.equals(device.getMacAddress())) {
                targetDevice = device;
                targetIndex = i;
                break;
            }
        }

        // MACアドレスでの端末が存在しない場合は処理を抜ける。
        if (targetDevice == null) {
            return;
        }

        // Picks the stored address of the chosen family. Because a null value returns below,
        // oldIpAddress further down is never null when equals is called on it.
        final String tmpStr;
        if (isIpv6Mode) {
            tmpStr = targetDevice.getIpv6Address();
        } else {
            tmpStr = targetDevice.getIpAddress();
        }
        // IPアドレスを持っていない場合は処理を抜ける。
        if (tmpStr == null) {
            return;
        }
        // A matched device is removed before any update, so it is handled only once and is never
        // reported as unfound. This includes the link-local case below, where it produces no
        // notification.
        synchronized (mList) {
            mList.remove(targetIndex);
        }

        boolean isTrackingRequestChangeIpAddress = false;
        // A device whose stored address is not an IP address is left unchanged when the new IPv6
        // address is link-local.
        if (isIpv6Mode && (!CNMLNetwork.isIPAddress(targetDevice.getAddress()) && CNMLNetwork.isLinkLocalAddress(newIpv6Address))) {
            // リンクローカルアドレスの場合は追従対象にしない。
        } else {
            final String oldIpAddress;
            // oldAddress is read before any setter runs, so the empty-address check below sees the
            // value from before this update.
            final String oldAddress = targetDevice.getAddress();
            if (isIpv6Mode) {
                oldIpAddress = targetDevice.getIpv6Address();
                // When the IPv6 address changed: a stored IP address is replaced by the new IPv6
                // address. Otherwise the advertised Address is used only if it is not an IP
                // address. Example: a stored host name with an advertised Address that is an IP
                // leaves the stored address as it is and updates only the IPv6 field.
                if (!oldIpAddress.equals(newIpv6Address)) {
                    // 現在のアドレスがIPアドレスでり、新しくIPが取得できた場合は置き換え
                    if (CNMLNetwork.isIPAddress(oldAddress)) {
                        targetDevice.setAddress(newIpv6Address);
                    } else if (!CNMLNetwork.isIPAddress(address)) {
                        targetDevice.setAddress(address);
                    }
                    targetDevice.setIpv6Address(newIpv6Address);
                    isTrackingRequestChangeIpAddress = true;
                }
            } else {
                oldIpAddress = targetDevice.getIpAddress();
                // Same rule as the IPv6 branch, applied to the IPv4 address and the IPAddress key.
                if (!oldIpAddress.equals(newIpAddress)) {
                    // 現在のアドレスがIPアドレスでり、新しくIPが取得できた場合は置き換え
                    if (CNMLNetwork.isIPAddress(oldAddress)) {
                        targetDevice.setAddress(newIpAddress);
                    } else if (!CNMLNetwork.isIPAddress(address)) {
                        targetDevice.setAddress(address);
                    }
                    targetDevice.setIpAddress(newIpAddress);
                    isTrackingRequestChangeIpAddress = true;
                }
            }

            // Applies whether or not the IP changed, so a device with no stored address is always
            // reported, even when its IP is unchanged.
            if ((oldAddress == null) || oldAddress.length() == 0) {
                // ホスト名・IPアドレスが無い場合は広告アドレスに変更
                targetDevice.setAddress(address);
                isTrackingRequestChangeIpAddress = true;
            }
        }

        // 通知はIPアドレスが変更された場合のみ
        if (isTrackingRequestChangeIpAddress) {
            // Uses the same lock as setReceiver, so the receiver cannot be replaced during this
            // call.
            synchronized (mTrackingOperation) {
                if (mReceiver != null) {
                    mReceiver.deviceTrackingNotify(this, targetDevice);
                }
            }
        }

        // Once every tracked device has been matched, the thread waiting in run is woken without
        // waiting for the search to finish or the timer to fire.
        if (mList.size() == 0) {
            notifyOperation();
        }
    }

    /**
     * <pre>
     *  本処理
     * </pre>
     *
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    @Override
    public void run() {
        // Reported as 0 unless the operation ends up canceled, in which case it is 2; devices not
        // found are passed separately in the list.
        int finishFlag = 0;
        try {
            // With nothing to track, run returns at once; the finally block still sends the finish
            // notification, with an empty list.
            if (CNMLJCmnUtil.isEmpty(mList)) {
                return;
            }
            boolean isHit = false;
            // Fast path for a single device: its stored address is queried directly with a 100 ms
            // timeout, and the network-wide search is skipped if the MAC address matches.
            if (mList.size() == 1) {
                final CNMLDevice device = mList.get(0);
                if (device != null) {
                    final String address = device.getAddress();
                    if (CNMLNetwork.canCheckDevice(address)) {
                        final String observeMacAddress = nativeCnmlTracking(address, 100,
                                mSnmpSettingInfo.getSnmpCommunityName(),
                                device.getAddressFamily().getNativeValue(),
                                mSnmpSettingInfo.getSnmpVersion().getNativeValue(),
                                mSnmpSettingInfo.getSnmpV3UserName(),
                                mSnmpSettingInfo.getSnmpV3SecurityLevel().getNativeValue(),
                                mSnmpSettingInfo.getSnmpV3AuthAlgorithm().getNativeValue(),
                                mSnmpSettingInfo.getSnmpV3AuthPassword(),
                                mSnmpSettingInfo.getSnmpV3PrivAlgorithm().getNativeValue(),
                                mSnmpSettingInfo.getSnmpV3PrivPassword());
                        final int observeResult = nativeCnmlTrackingGetLastResult();

                        if (observeResult == 0) {
                            // A match removes the device, so the finish notification lists nothing
                            // as unfound and no deviceTrackingNotify is sent, since the address is
                            // unchanged.
                            isHit = CNMLJCmnUtil.stringEqual(observeMacAddress, device.getMacAddress());
                            if (isHit) {
                                mList.remove(0);
                            }
                        }
                    }
                }
            }

            if (isHit) {
                return;
            }
            if (super.isCanceled()) {
                return;
            }

            // The search runs through the operation manager under the name FindManager. Its
            // results come back through findOperationNotify and findOperationFinishNotify.
            final CNMLFindOperation findOperation = new CNMLFindOperation(null, mSnmpSettingInfo);
            findOperation.setReceiver(this);

            // This field holds the search started by this tracking operation.
            findFuture = CNMLOperationManager.addOperation("FindManager", findOperation);

            // 終了タイマーを起動
            mStopTimer = new Timer();
            // Limits the wait: after FINISH_INTERVAL, 4000 ms, the timer wakes run even if the
            // search is still running.
            mStopTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    notifyTrackingOperation(CNMLTrackingDevicesOperation.this);
                }
            }, FINISH_INTERVAL);

            // A single notify ends this wait. It can come from the search finishing, from the list
            // becoming empty or from the timer.
            synchronized (this) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    // 中断要求を受信した場合はキャンセル扱いにする
                    CNMLACmnLog.outObjectInfo(2, this, "run", "中断要求を受信");
                    super.setCancelFlagTrue();
                }
            }
        } finally {
            // The timer and the search exist only if run got past the fast path, so both are
            // stopped only in that case.
            if (mStopTimer != null) {
                mStopTimer.cancel();

                // 検索処理のFutureを停止する。
                if (findFuture != null) {
                    // A search that is still running is cancelled with interruption once tracking
                    // ends.
                    if (!findFuture.isCancelled() && !findFuture.isDone()) {
                        findFuture.cancel(true);
                        findFuture = null;
                    }
                }
            }

            // Cancellation can come from outside or from an interrupt while waiting; either way
            // the finish code becomes 2.
            if (super.isCanceled()) {
                finishFlag = 2;
            }

            if (mReceiver != null) {
                final List<CNMLDevice> unfoundList;
                // A copy is taken under the list lock, so the receiver gets a fixed snapshot of
                // the devices that were never matched.
                synchronized (mList) {
                    unfoundList = new ArrayList<>(mList);
                }
                mReceiver.deviceTrackingFinishNotify(this, finishFlag, unfoundList);
            }
        }
    }

    /**
     * <pre>
     *  レシーバーのセッターです。
     * </pre>
     *
     * @param receiver リセーバー
     */
    public void setReceiver(@Nullable ReceiverInterface receiver) {
        // Same lock as the change notification in findOperationNotify, so a receiver swap never
        // overlaps a deviceTrackingNotify call.
        synchronized (mTrackingOperation) {
            this.mReceiver = receiver;
        }
    }

    /**
     * <pre>
     *  Receiver interface
     * </pre>
     */
    public interface ReceiverInterface {
        /**
         * <pre>
         *  本処理の完了通知
         * </pre>
         *
         * @param operation 処理クラス
         * @param lastResult 通信の結果
         * @param list       追従結果
         */
        void deviceTrackingFinishNotify(@NonNull CNMLTrackingDevicesOperation operation, int lastResult, @NonNull List<CNMLDevice> list);

        /**
         * <pre>
         *  追従してIPアドレスが変わった時の通知
         * </pre>
         *
         * @param operation 処理クラス
         * @param device    追従最新結果
         */
        void deviceTrackingNotify(@NonNull CNMLTrackingDevicesOperation operation, @NonNull CNMLDevice device);
    }

    //=============================================================================================
    // Native Interface
    //=============================================================================================
    /**
     * <pre>
     *  追従用に接続先のMACアドレスを取得します。
     * </pre>
     *
     * @param address        IPアドレス
     * @param aResponseTimeout   レスポンスTimeOut値[ms]
     * @param communityName  コミュニティ名
     * @param addressFamily  IPアドレスタイプ
     * @param snmpVersion    SNMPバージョン
     * @param userName       SNMPv3ユーザー名
     * @param securityLevel  SNMPセキュリティレベル
     * @param authAlgorithm  認証アルゴリズム
     * @param authPassword   認証パスワード
     * @param privAlgorithm  暗号アルゴリズム
     * @param privPassword   暗号パスワード
     *
     * @return MACアドレス
     */
    @Nullable
    private static native String nativeCnmlTracking(String address, long aResponseTimeout, String communityName,
                                                    long addressFamily, long snmpVersion,
                                                    String userName,
                                                    long securityLevel,
                                                    long authAlgorithm, String authPassword,
                                                    long privAlgorithm, String privPassword);

    /**
     * <pre>
     *  前回実行した関数の実行結果取得(ポーリング用)
     * </pre>
     *
     * @return エラーコード
     */
    private static native int nativeCnmlTrackingGetLastResult();

}
