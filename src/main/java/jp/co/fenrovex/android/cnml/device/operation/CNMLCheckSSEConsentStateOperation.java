/*
 * Asks a device over SNMP, through a native call, for its SSE consent state and reports the
 * outcome once through a receiver. `run` wakes the device and calls the native query with the
 * stored SNMP settings. It then reads the native last-result status to decide whether the returned
 * number is valid. Unless the run is canceled after the wake-up, the receiver gets a state and a
 * result code: the mapped state with 0 on success, otherwise `UNKNOWN` with 1. The receiver must
 * be set with `setReceiver` before `run` executes, or the outcome is silently dropped.
 */
package jp.co.fenrovex.android.cnml.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.common.CNMLNetwork;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSnmpSettingInfo;
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceSSEConsentState;
import jp.co.fenrovex.android.cnml.type.CNMLAddressFamily;

/**
 * SSE同意状態情報取得オペレーションクラス.
 */
public class CNMLCheckSSEConsentStateOperation extends CNMLOperation {
    /**
     * Try Loading Native Library.
     */
    static {
        // The native library is loaded when the class initializes, so both native methods below
        // are resolvable before `run` can reach them; a load failure surfaces at class
        // initialization rather than inside `run`.
        System.loadLibrary("mprint");
    }

    /**
     * レシーバークラス.
     * デバイスのSSE同意状態情報取得の結果を受け取るメソッドを定義
     */
    public interface ReceiverInterface {
        /**
         * デバイスのSSE同意状態情報取得終了通知.
         *
         * @param operation CNMLCheckSSEConsentStateOperationクラス.
         * @param state     SSE同意状態情報.
         * @param result    取得結果(0:成功 / 1:失敗).
         */
        void checkSSEConsentStateOperationOperationFinishNotify(
                @NonNull CNMLCheckSSEConsentStateOperation operation,
                @NonNull CNMLDeviceSSEConsentState state,
                int result);
    }

    /**
     * Stays null unless `setReceiver` is called, in which case `run` still does all the work but
     * notifies no one.
     */
    @Nullable
    private ReceiverInterface mReceiver = null;
    @Nullable
    private final String mAddress;
    /**
     * Forwarded unchanged as the last argument of the native query; this class never interprets
     * it.
     */
    private final boolean mIsAvailableCPCAAdmin;
    @NonNull
    private final CNMLSnmpSettingInfo mSnmpSettingInfo;
    /**
     * Used twice per run, once for the wake-up and once as the native address family value, so
     * both steps target the same family.
     */
    @NonNull
    private final CNMLAddressFamily mAddressFamily;

    /**
     * コンストラクタ.
     *
     * @param address             プリンタアドレス文字列
     * @param isAvailableCPCAAdmin CPCA情報取得可否
     * @param addressFamily       アドレスファミリー
     * @param snmpSettingInfo     SNMP設定情報
     */
    public CNMLCheckSSEConsentStateOperation(@Nullable String address,
                                             boolean isAvailableCPCAAdmin,
                                             @NonNull CNMLAddressFamily addressFamily,
                                             @NonNull CNMLSnmpSettingInfo snmpSettingInfo) {
        // The constructor only stores its arguments; no network activity happens until `run`.
        this.mAddress = address;
        this.mIsAvailableCPCAAdmin = isAvailableCPCAAdmin;
        this.mSnmpSettingInfo = snmpSettingInfo;
        this.mAddressFamily = addressFamily;
    }

    /**
     * デバイスのSSE同意状態情報取得を実行する.
     */
    @Override
    public void run() {
        // These defaults are the failure report: they reach the receiver unchanged whenever the
        // device check fails, the native status is non-zero, or an exception is caught.
        CNMLDeviceSSEConsentState state = CNMLDeviceSSEConsentState.UNKNOWN;
        int result = 1;

        // Fields are copied into locals so the whole query works from one consistent set of
        // values.
        final String address = this.mAddress;
        final boolean isAvailableCPCAAdmin = this.mIsAvailableCPCAAdmin;
        try {
            // When the address fails this check, the native query is skipped and the receiver gets
            // `UNKNOWN` with result 1.
            if (CNMLNetwork.canCheckDevice(address)) {
                CNMLNetwork.deviceWakeUp(address, this.mAddressFamily);
                // A cancellation noticed here returns before the `try` ends, so the receiver is
                // not notified at all on this path.
                if (super.isCanceled()) {
                    return;
                }

                // Passes 100 as the timeout argument and unpacks every SNMP setting into its
                // native value. The returned int is meaningful only when the status check that
                // follows reports 0.
                int nativeState = nativeCnmlCheckSSEConsentStateInfo(address,
                        100,
                        this.mSnmpSettingInfo.getSnmpCommunityName(),
                        this.mAddressFamily.getNativeValue(),
                        this.mSnmpSettingInfo.getSnmpVersion().getNativeValue(),
                        this.mSnmpSettingInfo.getSnmpV3UserName(),
                        this.mSnmpSettingInfo.getSnmpV3SecurityLevel().getNativeValue(),
                        this.mSnmpSettingInfo.getSnmpV3AuthAlgorithm().getNativeValue(),
                        this.mSnmpSettingInfo.getSnmpV3AuthPassword(),
                        this.mSnmpSettingInfo.getSnmpV3PrivAlgorithm().getNativeValue(),
                        this.mSnmpSettingInfo.getSnmpV3PrivPassword(),
                        isAvailableCPCAAdmin);
                // The status is read by a separate native call, so it has to come straight after
                // the query it describes.
                if (nativeCnmlCheckSSEConsentStateLastResult() == 0) {
                    // Example: a last result of 0 maps `nativeState` to an enum value and sets
                    // result 0; any other status leaves `UNKNOWN` and 1 in place.
                    state = CNMLDeviceSSEConsentState.fromNativeValue(nativeState);
                    result = 0;
                }
            }
        } catch (Throwable e) {
            // Catching `Throwable` also covers errors raised by the native calls. Execution then
            // continues to the notification with whatever state and result were set before the
            // failure.
            CNMLACmnLog.out(e);
        }

        // This is the single delivery point, reached on every path except the early cancellation
        // return.
        if (this.mReceiver != null) {
            this.mReceiver.checkSSEConsentStateOperationOperationFinishNotify(this, state, result);
        }
    }

    /**
     * レシーバーを設定する.
     *
     * @param receiver レシーバーのインスタンス.
     */
    public void setReceiver(@Nullable ReceiverInterface receiver) {
        // Replacing the receiver while `run` is executing takes effect only if the call happens
        // before the notification reads the field.
        this.mReceiver = receiver;
    }

    /**
     * デバイスのSSE同意状態情報を取得する.
     *
     * @param address             プリンタアドレス文字列。
     * @param timeoutSec          タイムアウト時間
     * @param version             SNMPバージョン
     * @param addressFamily       アドレスファミリー
     * @param snmpCommunityName   SNMPコミュニティ名
     * @param snmpV3UserName      SNMPv3 ユーザー名
     * @param snmpV3SecurityLevel SNMPv3 セキュリティレベル
     * @param snmpV3AuthAlgorithm SNMPv3 認証アルゴリズム
     * @param snmpV3AuthPassword  SNMPv3 認証パスワード
     * @param snmpV3PrivAlgorithm SNMPv3 暗号アルゴリズム
     * @param snmpV3PrivPassword  SNMPv3 暗号パスワード
     * @param isAvailableCPCAAdmin  CPCA情報取得可否
     * @return SSE同意状態情報.
     */
    private static native int nativeCnmlCheckSSEConsentStateInfo(String address,
                                                                 long timeoutSec,
                                                                 String snmpCommunityName,
                                                                 long addressFamily,
                                                                 long version,
                                                                 String snmpV3UserName,
                                                                 long snmpV3SecurityLevel,
                                                                 long snmpV3AuthAlgorithm,
                                                                 String snmpV3AuthPassword,
                                                                 long snmpV3PrivAlgorithm,
                                                                 String snmpV3PrivPassword,
                                                                 boolean isAvailableCPCAAdmin);

    /**
     * 直前のデバイスのSSE同意状態情報処理結果を取得.
     *
     * @return 処理結果(0:成功).
     */
    private static native int nativeCnmlCheckSSEConsentStateLastResult();

}
