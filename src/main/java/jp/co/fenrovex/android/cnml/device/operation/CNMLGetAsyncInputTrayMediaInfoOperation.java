/*
 * Queries a printer's input trays and their media over SNMP through the native mprint library and
 * reports the outcome once to a receiver. run first checks the address with CNMLNetwork and wakes
 * the device. If the operation was canceled by then, it returns without notifying anyone.
 * Otherwise it calls the native query and then reads the native last-result code. The receiver
 * must be set through setReceiver before run ends. It gets the list and the code at the end of
 * run, also after a caught exception.
 */
package jp.co.fenrovex.android.cnml.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.common.CNMLNetwork;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSnmpSettingInfo;
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceInputTrayMediaInfoType;
import jp.co.fenrovex.android.cnml.type.CNMLAddressFamily;

/**
 * <pre>
 *  非同期に対応したGetInputTrayMediaInfo。
 *  ReceiverInterfaceから結果を取得する
 * </pre>
 */
public class CNMLGetAsyncInputTrayMediaInfoOperation extends CNMLOperation {
    static {
        // Loads the native library behind the static native methods; this happens once, when the
        // class is initialized, before any native method can be called.
        System.loadLibrary("mprint");
    }

    //=============================================================================================
    // definition of field
    //=============================================================================================
    /**
     * プリンタのアドレス
     */
    @Nullable
    private final String mAddress;

    /**
     * Admin権限がある場合はtrue
     */
    private final boolean mIsAvailableCPCAAdmin;
    // コールバック
    @Nullable
    private ReceiverInterface mReceiver = null;

    /**
     * SNMP設定情報クラス
     */
    @NonNull
    private final CNMLSnmpSettingInfo mSnmpSettingInfo;

    /**
     * アドレスファミリー
     */
    @NonNull
    private final CNMLAddressFamily mAddressFamily;

    //=============================================================================================
    // definition of method
    //=============================================================================================

    /**
     * <pre>
     *  コンストラクタ
     * </pre>
     *
     * @param address          プリンタのアドレス
     * @param isAdmin          Admin権限がある場合はtrue
     * @param addressFamily    アドレスファミリー
     * @param snmpSettingInfo  SNMP設定情報クラス
     */
    public CNMLGetAsyncInputTrayMediaInfoOperation(@Nullable String address, boolean isAdmin, @NonNull CNMLAddressFamily addressFamily, @NonNull CNMLSnmpSettingInfo snmpSettingInfo) {
        super();

        // Parameters are stored as given without checks; run passes the address to
        // CNMLNetwork.canCheckDevice before any query uses it.
        mAddress = address;
        mIsAvailableCPCAAdmin = isAdmin;
        mSnmpSettingInfo = snmpSettingInfo;
        mAddressFamily = addressFamily;
    }

    /**
     * <pre>
     *  本処理
     * </pre>
     *
     */
    @Override
    public void run() {
        // Defaults are an empty list and error code 1. If the address check fails or an exception
        // is thrown, the receiver gets these values and never a result of 0.
        ArrayList<CNMLDeviceInputTrayMediaInfoType> infoList = new ArrayList<>();
        int lastResult = 1;

        try {
            final String address = mAddress;
            final boolean isAdmin = mIsAvailableCPCAAdmin;

            // When this check fails, no wake-up or query is made and the receiver is notified with
            // the defaults above.
            if (CNMLNetwork.canCheckDevice(address)) {
                CNMLNetwork.deviceWakeUp(address, mAddressFamily);

                // Cancellation is checked only once, after the wake-up; returning here skips the
                // receiver notification entirely.
                if (super.isCanceled()) {
                    return;
                }

                // The second argument is the response timeout, 100 ms per the native method's
                // description. Each SNMP setting enum is converted with getNativeValue before it
                // crosses into native code.
                infoList = nativeCnmlGetInputTrayMediaInfo(address, 100,
                        mSnmpSettingInfo.getSnmpCommunityName(),
                        mAddressFamily.getNativeValue(),
                        mSnmpSettingInfo.getSnmpVersion().getNativeValue(),
                        mSnmpSettingInfo.getSnmpV3UserName(),
                        mSnmpSettingInfo.getSnmpV3SecurityLevel().getNativeValue(),
                        mSnmpSettingInfo.getSnmpV3AuthAlgorithm().getNativeValue(),
                        mSnmpSettingInfo.getSnmpV3AuthPassword(),
                        mSnmpSettingInfo.getSnmpV3PrivAlgorithm().getNativeValue(),
                        mSnmpSettingInfo.getSnmpV3PrivPassword(),
                        isAdmin);
                // The code comes from a separate native call that reports on the preceding query,
                // so it is read right after the query with no other native call in between.
                lastResult = nativeCnmlGetInputTrayMediaInfoLastResult();

                // 成功でも給紙情報が空の場合はエラー扱い
                if (lastResult == 0
                        && (infoList == null
                        || infoList.size() == 0)) {
                    // Example: the native side reports 0 but returns null or an empty list, so the
                    // code becomes 1. A 0 reaching the receiver always comes with at least one
                    // entry, but the list itself is passed on unchanged and may be null.
                    lastResult = 1;
                }
            }
        } catch (Throwable t) {
            // Any Throwable, including errors raised from native code, is logged and swallowed so
            // the receiver is still called. infoList and lastResult keep whatever values they had
            // when it was thrown.
            CNMLACmnLog.out(t);
        }
        if (mReceiver != null) {
            // The notification is made on the thread that executes run.
            mReceiver.getAsyncInputTrayMediaInfoOperationFinishNotify(this, infoList, lastResult);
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
        // A receiver set after run has finished never gets a notification, because run notifies
        // only once.
        this.mReceiver = receiver;
    }

    /**
     * <pre>
     *  Receiver class
     * </pre>
     */
    public interface ReceiverInterface {

        /**
         * <pre>
         *  本処理の完了通知
         * </pre>
         *
         * @param operation         処理クラス
         * @param infoList          給紙情報
         * @param lastResult        通信の結果
         */
        void getAsyncInputTrayMediaInfoOperationFinishNotify(@NonNull CNMLGetAsyncInputTrayMediaInfoOperation operation, ArrayList<CNMLDeviceInputTrayMediaInfoType> infoList, int lastResult);
    }

    //=============================================================================================
    // Native Interface
    //=============================================================================================
    /**
     * <pre>
     *  給紙情報と給紙のMediaSize情報を取得します。
     * </pre>
     *
     * @param address        IPアドレス
     * @param aResponseTimeout   レスポンスTimeout値 [ms]
     * @param communityName  コミュニティ名
     * @param addressFamily  IPアドレスタイプ
     * @param snmpVersion    SNMPバージョン
     * @param userName       SNMPv3ユーザー名
     * @param securityLevel  SNMPセキュリティレベル
     * @param authAlgorithm  認証アルゴリズム
     * @param authPassword   認証パスワード
     * @param privAlgorithm  暗号アルゴリズム
     * @param privPassword   暗号パスワード
     * @param isAvailableCPCAAdmin PrintAdmin S/W 権限によるOID使用の使用可否
     *
     * @return CNMLDeviceInputTrayMediaInfoTypeの配列
     */
    private static native ArrayList<CNMLDeviceInputTrayMediaInfoType> nativeCnmlGetInputTrayMediaInfo(
            String address, long aResponseTimeout, String communityName,
            long addressFamily, long snmpVersion,
            String userName,
            long securityLevel,
            long authAlgorithm, String authPassword,
            long privAlgorithm, String privPassword,
            boolean isAvailableCPCAAdmin);

    /**
     * <pre>
     *  前回に実行したcnmlGetInputTrayMediaInfoの処理結果
     * </pre>
     *
     * @return エラーコード
     */
    private static native int nativeCnmlGetInputTrayMediaInfoLastResult();
}
