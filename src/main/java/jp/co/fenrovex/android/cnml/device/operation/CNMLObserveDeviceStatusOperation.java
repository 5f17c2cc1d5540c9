/*
 * Polls a printer's status bits over SNMP through the native mprint library and reports each poll
 * and the final outcome to a receiver. run wakes the device and then loops. Each pass opens a
 * native handle and, when an expected MAC address was given, checks the device's MAC against it.
 * It then reads the status bits, closes the handle and sends a per-poll notification. With the
 * repeat flag set, it sleeps for the polling interval and loops until canceled or a step fails.
 * The finally block closes any handle still open and sends the finish notification while holding
 * the object's lock, the same lock setReceiver takes.
 */
package jp.co.fenrovex.android.cnml.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import jp.co.fenrovex.android.cnml.common.CNMLNetwork;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.device.CNMLSnmpSettingInfo;
import jp.co.fenrovex.android.cnml.type.CNMLAddressFamily;

/**
 * <pre>
 *  ポーリングクラス
 * </pre>
 */
public class CNMLObserveDeviceStatusOperation extends CNMLOperation {
    static {
        // Loads the native library that backs the static native methods, once, when the class is
        // initialized.
        System.loadLibrary("mprint");
    }

    //=============================================================================================
    // definition of field
    //=============================================================================================
    /**
     * プリンタのIPアドレス
     */
    @Nullable
    private final String mAddress;

    /**
     * MACアドレス
     */
    @Nullable
    private final String mMacAddress;

    /**
     * ポーリング間隔 [msec]
     */
    private final long mPollingInterval;

    /**
     * 繰り返しフラグ
     */
    private final boolean mRepeatFlag;

    // レシーバー
    @Nullable
    private ReceiverInterface mReceiver;

    /**
     * アドレスファミリー
     */
    @NonNull
    private final CNMLAddressFamily mAddressFamily;

    /**
     * SNMP設定情報クラス
     */
    @NonNull
    private final CNMLSnmpSettingInfo mSnmpSettingInfo;

    //=============================================================================================
    // definition of method
    //=============================================================================================
    /**
     * <pre>
     *  コンストラクタ
     * </pre>
     *
     * @param address          接続先IP
     * @param macAddress       MACアドレス
     * @param interval         ポーリング間隔
     * @param repeat           繰り返しフラグ
     * @param addressFamily    アドレスファミリー
     * @param snmpSettingInfo  SNMP設定情報クラス
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public CNMLObserveDeviceStatusOperation(@Nullable String address, @Nullable String macAddress, long interval, boolean repeat, @NonNull CNMLAddressFamily addressFamily, @NonNull CNMLSnmpSettingInfo snmpSettingInfo) {
        super();

        // Values are stored as given. The interval goes straight to Thread.sleep in run, which
        // rejects a negative value.
        mAddress         = address;
        mMacAddress      = macAddress;
        mPollingInterval = interval;
        mRepeatFlag      = repeat;
        mAddressFamily   = addressFamily;
        mSnmpSettingInfo = snmpSettingInfo;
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
        // Holds a native handle only while it still needs closing. The loop sets it back to null
        // after each close or failed open, and the finally block relies on that.
        Object observeHandle = null;

        // These initial values reach the finish notification when no poll completes, for example
        // when run returns right after the wake-up because the operation was canceled.
        long observeStatusBits = 0xffffffffL;
        int observeStatus = 0;

        try {
            if (CNMLNetwork.canCheckDevice(mAddress)) {
                CNMLNetwork.deviceWakeUp(mAddress, mAddressFamily);
                if (super.isCanceled()) {
                    return;
                }

                // Cancellation is checked before each open, so a cancel that arrives during a
                // notification or the sleep takes effect before the next poll.
                while (!super.isCanceled()) {
                    // A fresh handle is opened for every poll with a 100 ms response timeout and
                    // closed again before the receiver is notified.
                    observeHandle = nativeCnmlObserveOpen(mAddress, 100,
                            mSnmpSettingInfo.getSnmpCommunityName(),
                            mAddressFamily.getNativeValue(),
                            mSnmpSettingInfo.getSnmpVersion().getNativeValue(),
                            mSnmpSettingInfo.getSnmpV3UserName(),
                            mSnmpSettingInfo.getSnmpV3SecurityLevel().getNativeValue(),
                            mSnmpSettingInfo.getSnmpV3AuthAlgorithm().getNativeValue(),
                            mSnmpSettingInfo.getSnmpV3AuthPassword(),
                            mSnmpSettingInfo.getSnmpV3PrivAlgorithm().getNativeValue(),
                            mSnmpSettingInfo.getSnmpV3PrivPassword());
                    // The native last-result code describes the most recent native call, so it is
                    // read right after each call before any other native call.
                    observeStatus = nativeCnmlDeviceObserveGetLastResult();

                    if (observeStatus != 0) {
                        // オープンに失敗したハンドルは破棄しない
                        observeHandle = null;
                        break;
                    }

                    // The MAC check runs only when an expected MAC address was supplied. It
                    // detects a different device now answering at the same address.
                    if (mMacAddress != null) {
                        final String observeMacAddress = nativeCnmlObserveGetMacAddress(observeHandle);
                        observeStatus = nativeCnmlDeviceObserveGetLastResult();

                        if (observeMacAddress == null
                                || !observeMacAddress.equals(mMacAddress)
                                || observeStatus != 0) {
                            // A null MAC, a mismatch or a failed read all end polling with result
                            // 1 and no per-poll notification. The handle is still set, so the
                            // finally block closes it.
                            observeStatus = 1;
                            break;
                        }
                    }

                    observeStatusBits = nativeCnmlObserveGetStatusBits(observeHandle);
                    observeStatus = nativeCnmlDeviceObserveGetLastResult();

                    // On failure the loop ends without a per-poll notification. The finish
                    // notification then carries the failing code and the status bits value
                    // returned just above.
                    if (observeStatus != 0) {
                        break;
                    }

                    // Closing here and clearing the variable keeps the finally block from closing
                    // the same handle a second time.
                    if (observeHandle != null) {
                        nativeCnmlObserveClose(observeHandle);
                        observeHandle = null;
                    }

                    if (mReceiver != null) {
                        // At this point observeStatus is always 0, so per-poll notifications only
                        // ever report successful reads.
                        mReceiver.observeOperationNotify(this, observeStatusBits, observeStatus);
                    }

                    // Without the repeat flag, exactly one poll is made, and the finish
                    // notification repeats that poll's bits and result.
                    if (!mRepeatFlag) {
                        break;
                    }

                    try {
                        // Example: with an interval of 5000, the next handle is opened about 5 s
                        // after the previous notification, plus the time taken by open and read.
                        Thread.sleep(mPollingInterval);
                    } catch (InterruptedException ex) {
                        // An interrupt is turned into the cancel flag, so the while condition ends
                        // the loop on its next check.
                        super.setCancelFlagTrue();
                    }
                }
            } else {
                // For an address that fails the check, the receiver gets one per-poll notification
                // and then one finish notification, both with these values and result 1.
                observeStatusBits = 0xffffffffL;
                observeStatus = 1;

                if (mReceiver != null) {
                    mReceiver.observeOperationNotify(this, observeStatusBits, observeStatus);
                }
            }
        } finally {
            // Closes a handle left open when the loop broke after a MAC or status-bit failure, or
            // when an exception escaped the loop.
            if (observeHandle != null) {
                nativeCnmlObserveClose(observeHandle);
            }
            // Holding the lock setReceiver takes means the finish call and a receiver swap cannot
            // interleave; a receiver cleared before this point gets no finish call.
            synchronized (this) {
                if (mReceiver != null) {
                    mReceiver.observeOperationFinishNotify(this, observeStatusBits, observeStatus);
                }
            }
        }
    }

    /**
     * <pre>
     *  レシーバーのセッターです。<br>
     * </pre>
     *
     * @param receiver リセーバー
     */
    public void setReceiver(@Nullable ReceiverInterface receiver) {
        // Takes the same lock as the finish notification in run; the per-poll notifications read
        // the field without this lock.
        synchronized (this) {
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
         * @param operation         処理クラス
         * @param observeStatusBits ステータスビット
         * @param observeStatus     通信の結果
         */
        void observeOperationFinishNotify(@NonNull CNMLObserveDeviceStatusOperation operation, long observeStatusBits, int observeStatus);

        /**
         * <pre>
         *  ポーリング毎の完了通知
         * </pre>
         *
         * @param operation         処理クラス
         * @param observeStatusBits ステータスビット
         * @param observeStatus     通信の結果
         */
        void observeOperationNotify(@NonNull CNMLObserveDeviceStatusOperation operation, long observeStatusBits, int observeStatus);
    }

    //=============================================================================================
    // Native Interface
    //=============================================================================================
    /**
     * <pre>
     *  ポーリング用ハンドルオブジェクト生成します。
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
     * @return ハンドルオブジェクト
     */
    @Nullable
    private static native Object nativeCnmlObserveOpen(
            String address, long aResponseTimeout,
            String communityName,
            long addressFamily, long snmpVersion,
            String userName, long securityLevel,
            long authAlgorithm,
            String authPassword, long privAlgorithm,
            String privPassword);

    /**
     * <pre>
     *  ポーリングハンドルオブジェクトが持つMACアドレスを取得します。
     * </pre>
     *
     * @param observeHandle ポーリングハンドルオブジェクト
     *
     * @return MACアドレス
     */
    @Nullable
    private static native String nativeCnmlObserveGetMacAddress(Object observeHandle);

    /**
     * <pre>
     *  ポーリングハンドルオブジェクト破棄
     * </pre>
     *
     * @param observeHandle ポーリングハンドルオブジェクト
     */
    private static native void nativeCnmlObserveClose(Object observeHandle);

    /**
     * <pre>
     *  ポーリングハンドルオブジェクトが持つステータスビットを取得します。
     * </pre>
     *
     * @param observeHandle ポーリングハンドルオブジェクト
     *
     * @return ステータスビット
     */
    private static native long nativeCnmlObserveGetStatusBits(Object observeHandle);

    /**
     * <pre>
     *  前回実行した関数の実行結果取得(ポーリング用)
     * </pre>
     *
     * @return エラーコード
     */
    private static native int nativeCnmlDeviceObserveGetLastResult();
}
