/*
 * Runs a device discovery by opening native discovery handles and letting child operations use
 * them. A manual address gets one handle. A broadcast gets up to four handles, chosen by the
 * find-mode and interface flags: directed, limited, Wi-Fi Direct directed and IPv6 all-node.
 * Handles are stored at `PointerIndex` ordinals in one array. `run` queues one receive operation
 * per handle and a single send operation over the whole array, all under the "Find" group, then
 * blocks in `wait()`. Devices found by the receive operations are relayed to this class's
 * receiver. On exit, by any path, the group is canceled, every handle is closed, and
 * `findOperationFinishNotify` is sent with 2.
 */
package jp.co.fenrovex.android.cnml.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.HashMap;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.common.CNMLNetwork;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSnmpSettingInfo;
import jp.co.fenrovex.android.cnml.type.CNMLAddressFamily;
import jp.co.fenrovex.android.cnml.type.CNMLWifiFindInterfaceModeType;
import jp.co.fenrovex.android.cnml.type.CNMLWifiFindModeType;

/**
 * デバイス探索オペレーションクラス.
 */
public class CNMLFindOperation extends CNMLOperation implements CNMLFindReceiveOperation.ReceiverInterface,
        CNMLFindSendOperation.ReceiverInterface {

    /**
     * Try Loading Native Library.
     */
    static {
        // Loads the native library before any of the native find methods below can be invoked.
        System.loadLibrary("mprint");
    }

    /**
     * 探索したデバイス情報を返すインターフェース.
     */
    public interface ReceiverInterface {
        /**
         * デバイス情報受信通知.
         *
         * @param operation 本クラスのインスタンス
         * @param device    実際はHashMap<String, String>の型で受け取る
         * @param reasonCode    処理が完了したかの結果を通知する(0:成功)
         */
        void findOperationNotify(@NonNull CNMLFindOperation operation, @Nullable HashMap<String, String> device,
                                 int reasonCode);

        /**
         * デバイス探索終了通知.
         *
         * @param operation 本クラスのインスタンス
         * @param errorCode 処理終了コード
         */
        void findOperationFinishNotify(@NonNull CNMLFindOperation operation, int errorCode);
    }

    /**
     * 同時に探索を行うnativeポインタの管理用インデックス.
     */
    public enum PointerIndex {
        /**
         * Directed用.
         */
        DIRECTED,

        /**
         * Limited用.
         */
        LIMITED,

        /**
         * 手動アドレス用.
         */
        MANUAL,

        /**
         * 全ノード用.
         */
        ALLNODE,

        /**
         * WiFi Direct Directed用.
         */
        WIFI_DIRECT_DIRECTED,

        /**
         * WiFi Direct 全ノード用.
         */
        WIFI_DIRECT_ALLNODE;


        /**
         * Computed once from `values()`, so adding a constant automatically enlarges the handle
         * array allocated in `run`.
         */
        private static final int COUNT = PointerIndex.values().length;

        /**
         * 同時に探索を行うnativeポインタの個数を取得.
         *
         * @return 同時に探索を行うnativeのポインタ数
         */
        public static int getCount() {
            // `run` sizes its handle array with this value, so every ordinal is a valid slot.
            return COUNT;
        }
    }

    /**
     * Receives both per-device notifications and the final finish notification; with null,
     * discovery still runs but reports nothing.
     */
    @Nullable
    private ReceiverInterface mReceiver;

    /**
     * A null address selects broadcast discovery; a non-null one selects a single manual search.
     */
    @Nullable
    private final String mAddress;

    @NonNull
    private final CNMLSnmpSettingInfo mSnmpSettingInfo;

    /**
     * コンストラクタ.
     *
     * @param address         プリンタアドレス文字列。 nullの場合ブロードキャスト探索を行う
     * @param snmpSettingInfo SNMP設定情報
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public CNMLFindOperation(@Nullable String address, @NonNull CNMLSnmpSettingInfo snmpSettingInfo) {
        // The constructor stores values only; handles are opened later inside `run`.
        this.mAddress = address;
        this.mSnmpSettingInfo = snmpSettingInfo;
    }

    /**
     * 所定のアドレスに対して探索開始するための準備処理を行う.
     *
     * @param address         プリンタアドレス文字列
     * @param addressFamily   アドレスファミリー
     * @return 正常に処理が行えた場合：ハンドル、異常時：null
     */
    @Nullable
    private Object findOpen(@Nullable String address, CNMLAddressFamily addressFamily) {
        // Passes 100 as the timeout argument together with the stored SNMP settings; the address
        // family is supplied per call because different routes use IPv4, IPv6 or unspecified.
        Object nativePtr = nativeCnmlFindOpen(address,
                100,
                this.mSnmpSettingInfo.getSnmpCommunityName(),
                addressFamily.getNativeValue(),
                this.mSnmpSettingInfo.getSnmpVersion().getNativeValue(),
                this.mSnmpSettingInfo.getSnmpV3UserName(),
                this.mSnmpSettingInfo.getSnmpV3SecurityLevel().getNativeValue(),
                this.mSnmpSettingInfo.getSnmpV3AuthAlgorithm().getNativeValue(),
                this.mSnmpSettingInfo.getSnmpV3AuthPassword(),
                this.mSnmpSettingInfo.getSnmpV3PrivAlgorithm().getNativeValue(),
                this.mSnmpSettingInfo.getSnmpV3PrivPassword());

        // The native status must be read immediately after the open call, since it describes the
        // most recent native operation.
        int result = nativeCnmlFindGetLastResult();
        if (result != 0) {
            // A non-zero status makes this method return null whatever handle came back, so
            // callers only need a null test.
            nativePtr = null;
        }
        return nativePtr;
    }


    /**
     * 探索情報受信処理終了通知.
     *
     * @param operation 終了したCNMLFindReceiveOperation
     */
    @Override
    public void findReceiveOperationFinishNotify(@NonNull CNMLFindReceiveOperation operation) {

    }

    /**
     * デバイス探索を実行する.
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    @Override
    public void run() {
        // 最大数分のnullで初期化（手動アドレス用と全ノード用でも使うのでPointerIndex.getCount()の数）
        Object[] nativeObjectArray = new Object[PointerIndex.getCount()];

        // Read once per run; it selects the address family for a manual search and the enabled
        // IPv4/IPv6 branches for a broadcast.
        CNMLWifiFindModeType findMode = CNMLManager.getWifiFindMode();
        String address = null;

        if (this.mAddress != null) {
            // 手動アドレスからの処理
            if (CNMLNetwork.canCheckDevice(this.mAddress)) {
                // The raw address is turned into a network address before opening; a null result
                // skips the manual search, leaving the array all null.
                address = CNMLNetwork.createNetworkAddress(this.mAddress);
                if (address != null) {
                    CNMLAddressFamily addressFamily;
                    // Example: find mode `IPV6` gives `CNMLAddressFamily.IPV6`; any mode other
                    // than `IPV4` or `IPV6` falls through to `UNSPECIFIED`.
                    switch (findMode) {
                        case IPV4:
                            addressFamily = CNMLAddressFamily.IPV4;
                            break;
                        case IPV6:
                            addressFamily = CNMLAddressFamily.IPV6;
                            break;
                        default:
                            addressFamily = CNMLAddressFamily.UNSPECIFIED;
                            break;
                    }
                    // The wake-up uses the raw address, not the converted one, and happens before
                    // the handle is opened.
                    CNMLNetwork.deviceWakeUp(this.mAddress, addressFamily);

                    Object nativeObject = findOpen(address, addressFamily);
                    if (nativeObject != null) {
                        CNMLACmnLog.outObjectMethod(3, this, "run",
                                "手動探索用ソケット：" + nativeObject.hashCode());
                        // A manual search fills only the `MANUAL` slot, so at most one receive
                        // operation is started.
                        nativeObjectArray[PointerIndex.MANUAL.ordinal()] = nativeObject;
                    }
                }
            }
        } else {
            // ブロードキャストによる処理
            int searchTypes = findMode.getFlag();
            // Both flag values are bit masks; each route below is enabled when the AND with the
            // relevant type flag is non-zero.
            int wifiFindInterfaceFlag = CNMLManager.getWifiFindInterfaceMode().getFlag();

            // Broadcast wake-up goes out only when the Wi-Fi interface bit is set.
            if ((CNMLWifiFindInterfaceModeType.WIFI.getFlag() & wifiFindInterfaceFlag) > 0) {
                // デバイスウェイクアップ
                CNMLNetwork.deviceWakeUp(null, CNMLAddressFamily.UNSPECIFIED);
            }

            // IPv4
            if ((CNMLWifiFindModeType.IPV4.getFlag() & searchTypes) > 0) {

                // Directed
                if ((CNMLWifiFindInterfaceModeType.WIFI.getFlag() & wifiFindInterfaceFlag) > 0) {
                    address = CNMLNetwork.getDirectedAddress();
                    if ((address == null) || (BAD_DIRECTED_ADDRESS.equals(address))) {
                        address = CNMLNetwork.getDirectedAddress(CNMLManager.getWifiInterfaceName());
                    }
                    if ((address != null) && (!BAD_DIRECTED_ADDRESS.equals(address))) {
                        Object nativeObject = findOpen(address, CNMLAddressFamily.IPV4);
                        if (nativeObject != null) {
                            CNMLACmnLog.outObjectMethod(3, this, "run",
                                    "Directed用ソケット - " + nativeObject.hashCode());
                            nativeObjectArray[PointerIndex.DIRECTED.ordinal()] = nativeObject;
                        }
                    }

                    // Limited
                    Object nativeObject = findOpen(null, CNMLAddressFamily.IPV4);
                    // The limited handle, opened with a null address, does not depend on whether
                    // the directed handle succeeded; both can be active together.
                    if (nativeObject != null) {
                        CNMLACmnLog.outObjectMethod(3, this, "run",
                                "Limited用ソケット - " + nativeObject.hashCode());
                        nativeObjectArray[PointerIndex.LIMITED.ordinal()] = nativeObject;
                    }
                }

                // WiFi Direct
                if ((CNMLWifiFindInterfaceModeType.WIFI_DIRECT.getFlag() & wifiFindInterfaceFlag) > 0) {
                    String wifiDirectInterfaceName = CNMLManager.getWifiDirectInterfaceName();
                    // An empty or missing Wi-Fi Direct interface name skips this route entirely.
                    if ((wifiDirectInterfaceName != null) && (wifiDirectInterfaceName.length() > 0)) {
                        address = CNMLNetwork.getDirectedAddress(wifiDirectInterfaceName);
                        if ((address != null) && (address.length() > 0) && (!BAD_DIRECTED_ADDRESS.equals(address))) {
                            Object nativeObject = findOpen(address, CNMLAddressFamily.IPV4);
                            if (nativeObject != null) {
                                CNMLACmnLog.outObjectMethod(3, this, "run",
                                        "WiFi Direct Directed用ソケット - " + nativeObject.hashCode());
                                nativeObjectArray[PointerIndex.WIFI_DIRECT_DIRECTED.ordinal()] = nativeObject;
                            }
                        }
                    }
                }
            }

            // IPv6
            if ((searchTypes & CNMLWifiFindModeType.IPV6.getFlag()) > 0) {
                if ((CNMLWifiFindInterfaceModeType.WIFI.getFlag() & wifiFindInterfaceFlag) > 0) {
                    // The all-node address goes through the same conversion as a manual address; a
                    // null conversion leaves the `ALLNODE` slot empty.
                    address = CNMLNetwork.createNetworkAddress(CNMLNetwork.getAllNodeAddress());
                    if (address != null) {
                        Object nativeObject = findOpen(address, CNMLAddressFamily.IPV6);
                        if (nativeObject != null) {
                            CNMLACmnLog.outObjectMethod(3, this, "run",
                                    "AllNode用ソケット - " + nativeObject.hashCode());
                            nativeObjectArray[PointerIndex.ALLNODE.ordinal()] = nativeObject;
                        }
                    }
                }
            }
        }

        // Every return inside this `try` still runs the `finally` block, so handles opened above
        // are always closed and the finish notification is always sent.
        try {
            if (super.isCanceled()) {
                return;
            }

            // The manual address is checked a second time here; failing the check returns before
            // any child operation is queued.
            if (this.mAddress != null) {
                if (!CNMLNetwork.canCheckDevice(this.mAddress)) {
                    return;
                }
            }

            // Null slots are skipped. Cancellation is checked after each slot, so a cancel midway
            // leaves some receivers queued, and the `finally` block cancels them.
            for (Object nativeObject : nativeObjectArray) {
                if (nativeObject != null) {
                    CNMLFindReceiveOperation findReceiveOp = new CNMLFindReceiveOperation(nativeObject);
                    findReceiveOp.setReceiver(this);
                    CNMLOperationManager.addOperation("Find", findReceiveOp);
                }

                if (super.isCanceled()) {
                    return;
                }
            }

            // The send operation receives the whole array, including null slots, and sends
            // discovery on every non-null handle.
            CNMLFindSendOperation findSendOp = new CNMLFindSendOperation(nativeObjectArray);
            findSendOp.setReceiver(this);
            CNMLOperationManager.addOperation("Find", findSendOp);

            if (super.isCanceled()) {
                return;
            }

            // Synchronizing on this object is required to call `wait()`. The run stays here until
            // another thread notifies this object or interrupts the thread.
            synchronized (this) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    // An interrupt is logged and turned into the cancel flag, so
                    // `findReceiveOperationNotify` reports 2 from then on.
                    CNMLACmnLog.outObjectInfo(2, this, "run", "デバイス探索の中断");
                    super.setCancelFlagTrue();
                }
            }
        } finally {
            // Cancellation of the "Find" group comes first, so the receive and send operations are
            // asked to stop before the handles they were given are closed.
            CNMLOperationManager.cancelOperations("Find", true);
            // Each opened handle is closed exactly once here, because each slot holds at most one
            // handle.
            for (Object nativeObject : nativeObjectArray) {
                if (nativeObject != null) {
                    nativeCnmlFindClose(nativeObject);
                }
            }

            // The finish code is 2 on every exit path, whether the search was canceled, returned
            // early, or woke normally.
            if (this.mReceiver != null) {
                this.mReceiver.findOperationFinishNotify(this, 2);
            }
        }
    }

    /**
     * 探索して見つかったデバイスの情報を取得する.
     *
     * @param receiver 探索情報受信のレシーバー
     * @param foundDeviceInfo    受信した情報をHashMap<String, String>に変換して返す。 終了時はnull
     * @param result    処理の結果を返す。 キャンセル時は2.
     */
    @Override
    public void findReceiveOperationNotify(@NonNull CNMLFindReceiveOperation receiver,
                                           @Nullable HashMap<String, String> foundDeviceInfo, int result) {

        // The child's code is overridden once this operation is canceled. Example: a receive
        // reporting 0 after cancellation is relayed as 2, with the device map unchanged.
        if (super.isCanceled()) {
            result = 2;
        }

        // The device map is passed through as received, including null for failed receives.
        if (this.mReceiver != null) {
            this.mReceiver.findOperationNotify(this, foundDeviceInfo, result);
        }

    }

    /**
     * 探索送信処理終了通知.
     *
     * @param operation 終了したCNMLFindSendOperation
     */
    @Override
    public void findSendOperationFinishNotify(@NonNull CNMLFindSendOperation operation) {

    }

    /**
     * レシーバーを設定する.
     *
     * @param receiver レシーバーのインスタンス.
     */
    public void setReceiver(@Nullable ReceiverInterface receiver) {
        // Must be set before `run` starts to get device notifications; the finish notification
        // reads the field only at the end.
        this.mReceiver = receiver;
    }

    // プリンタへの接続
    /**
     * プリンタの探索のための初期化処理.
     *
     * @param address             IPv4, IPv6のアドレス文字列.
     * 接続先のアドレスを直接指定する場合のみ使用.
     * 直接指定しない場合はnullを指定する.
     * @param timeoutSec          タイムアウト時間
     * @param version             SNMPのバージョン
     * @param addressFamily       アドレスファミリー
     * @param snmpCommunityName   SNMPコミュニティ名
     * @param snmpV3UserName      SNMPv3 ユーザー名
     * @param snmpV3SecurityLevel SNMPv3 セキュリティレベル
     * @param snmpV3AuthAlgorithm SNMPv3 認証アルゴリズム
     * @param snmpV3AuthPassword  SNMPv3 パスワード
     * @param snmpV3PrivAlgorithm SNMPv3 暗号アルゴリズム
     * @param snmpV3PrivPassword  SNMPv3 パスワード
     * @return ハンドル
     */
    @Nullable
    private static native Object nativeCnmlFindOpen(
            String address, long timeoutSec, String snmpCommunityName, long addressFamily,
            long version, String snmpV3UserName, long snmpV3SecurityLevel,
            long snmpV3AuthAlgorithm, String snmpV3AuthPassword,
            long snmpV3PrivAlgorithm, String snmpV3PrivPassword);

    /**
     * 接続を閉じる.
     *
     * @param nativePtr ハンドル
     */
    private static native void nativeCnmlFindClose(Object nativePtr);

    /**
     * 直前の処理結果を取得.
     *
     * @return 処理結果(0:成功).
     */
    private static native int nativeCnmlFindGetLastResult();

    @NonNull
    private static final String BAD_DIRECTED_ADDRESS = "0.0.0.0";
}
