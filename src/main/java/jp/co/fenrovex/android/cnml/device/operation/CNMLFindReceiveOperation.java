/*
 * Repeatedly receives discovery replies on one native handle until canceled, converting each reply
 * into a keyed map for the receiver. Each loop pass allocates a six-slot string array that the
 * native call fills. A successful reply missing a required field ends the loop. A failed call is
 * reported with a null map and the loop continues. After the loop, a finish notification is sent.
 */
package jp.co.fenrovex.android.cnml.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * 探索情報取得処理クラス.
 */
/* package */class CNMLFindReceiveOperation extends CNMLOperation {

    /**
     * 探索情報取得処理完了通知インターフェース.
     */
    public interface ReceiverInterface {
        /**
         * 取得したデバイス情報が通知.
         * 引数のhashMapはnullの場合とnull以外の場がある。
         * KEYは下記になる
         * ipv4ソケットの場合
         *  Address : ネットワークアドレス
         *  IPAddress : IPアドレス
         *  ModelName : モデル名
         *  MACAddress : MACアドレス
         * ipv6ソケットの場合
         *  Address : ネットワークアドレス
         *  IPv6Address : IPアドレス
         *  ModelName : モデル名
         *  MACAddress : MACアドレス
         *
         * @param operation 本クラスのインスタンス
         * @param hostDevice  取得したデバイスの情報がHashMap<String, String>に変換されて格納されている
         * @param reasonCode  処理終了コードの取得 0:成功 / 0以外:失敗
         */
        void findReceiveOperationNotify(@NonNull CNMLFindReceiveOperation operation, @Nullable HashMap<String,
                String> hostDevice, int reasonCode);

        /**
         * 探索情報取得完了通知.
         *
         * @param operation 本クラスのインスタンス.
         */
        void findReceiveOperationFinishNotify(@NonNull CNMLFindReceiveOperation operation);
    }

    /**
     * Try Loading Native Library.
     */
    static {
        // Ensures the native receive method is linked before `run` calls it.
        System.loadLibrary("mprint");
    }

    @Nullable
    private ReceiverInterface mReceiver = null;

    /**
     * This handle is opened and closed by the owner of the operation; this class only reads from
     * it.
     */
    @Nullable
    private final Object mNativeObject;

    /**
     * コンストラクタ.
     *
     * @param nativeObject 処理に使用するnativeのポインタ.
     */
    public CNMLFindReceiveOperation(@Nullable Object nativeObject) {
        // Storing the handle is all the constructor does; receiving starts in `run`.
        this.mNativeObject = nativeObject;
    }

    /**
     * 探索情報を取得する.
     */
    @Override
    public void run() {
        int result;
        // Cancellation is the only condition that keeps the loop going or stops it from the top;
        // the other exit is the `break` on an incomplete reply.
        while (!super.isCanceled()) {

            if (this.mNativeObject != null) {
                CNMLACmnLog.outObjectMethod(3, this, "run",
                        "探索受信 - 実行（" + this.mNativeObject.hashCode() + "）");
            }

            // These indices must match the slot order the native call fills.
            // `DEVICEINFO_INDEX_COUNT` sizes both the array and the initial map capacity.
            final int DEVICEINFO_INDEX_ADDRESS = 0;
            final int DEVICEINFO_INDEX_IP_ADDRESS = 1;
            final int DEVICEINFO_INDEX_MODEL_NAME = 2;
            final int DEVICEINFO_INDEX_MAC_ADDRESS = 3;
            final int DEVICEINFO_INDEX_IPV6_ADDRESS = 4;
            final int DEVICEINFO_INDEX_SSE_MAC_ADDRESS = 5;
            final int DEVICEINFO_INDEX_COUNT = 6;
            String[] deviceInfo = new String[DEVICEINFO_INDEX_COUNT];
            // A fresh array for each pass ensures that no values from a previous device carry
            // over; slots the native call leaves unfilled stay null.
            result = nativeCnmlFindReceiveDiscovery(this.mNativeObject, deviceInfo);

            // A reply that arrives after cancellation is dropped without a notification.
            if (super.isCanceled()) {
                break;
            }

            if (result == 0) {

                // A successful reply needs an address, a model name, a MAC address, and either an
                // IPv4 or an IPv6 address. The SSE MAC slot is not required. Failing this test
                // stops receiving entirely rather than skipping one reply.
                if (deviceInfo[DEVICEINFO_INDEX_ADDRESS] == null
                        || ((deviceInfo[DEVICEINFO_INDEX_IP_ADDRESS] == null
                        && deviceInfo[DEVICEINFO_INDEX_IPV6_ADDRESS] == null)
                        || deviceInfo[DEVICEINFO_INDEX_MODEL_NAME] == null
                        || deviceInfo[DEVICEINFO_INDEX_MAC_ADDRESS] == null)) {
                    break;
                }
            }

            // With a non-zero result the map stays null, yet the receiver is still notified with
            // that result and the loop carries on.
            HashMap<String, String> devInfoHash = null;
            if (result == 0) {
                devInfoHash = new HashMap<>(DEVICEINFO_INDEX_COUNT);
                devInfoHash.put("Address", deviceInfo[DEVICEINFO_INDEX_ADDRESS]);

                // Only one address key is set: IPv4 wins if present. Example: IPv4 null and IPv6
                // present gives the key "IPv6Address".
                if (deviceInfo[DEVICEINFO_INDEX_IP_ADDRESS] != null) {
                    // IPAddress
                    devInfoHash.put("IPAddress", deviceInfo[DEVICEINFO_INDEX_IP_ADDRESS]);
                } else if (deviceInfo[DEVICEINFO_INDEX_IPV6_ADDRESS] != null) {
                    // IPv6Address
                    devInfoHash.put("IPv6Address", deviceInfo[DEVICEINFO_INDEX_IPV6_ADDRESS]);
                }

                devInfoHash.put("ModelName", deviceInfo[DEVICEINFO_INDEX_MODEL_NAME]);
                devInfoHash.put("MACAddress", deviceInfo[DEVICEINFO_INDEX_MAC_ADDRESS]);
                // "SSEMACAddress" is always added, with a null value when the native call left
                // that slot empty.
                devInfoHash.put("SSEMACAddress", deviceInfo[DEVICEINFO_INDEX_SSE_MAC_ADDRESS]);
            }

            // One notification per reply that got past the checks, whether it succeeded or failed.
            if (this.mReceiver != null) {
                this.mReceiver.findReceiveOperationNotify(this, devInfoHash, result);
            }
        }

        CNMLACmnLog.outObjectMethod(3, this, "run", "探索受信 - 終了");

        // Sent once, after the loop ends through either a cancel or an incomplete reply.
        if (this.mReceiver != null) {
            this.mReceiver.findReceiveOperationFinishNotify(this);
        }
    }

    /**
     * レシーバーを設定する.
     *
     * @param receiver レシーバーのインスタンス.
     */
    public void setReceiver(@Nullable ReceiverInterface receiver) {
        this.mReceiver = receiver;
    }

    /**
     * 探索情報取得処理.
     *
     * @param nativePtr nativeのポインタ.
     * @param hostDevice  取得したデバイス情報が配列に入る.
     * @return 探索情報取得の処理結果(0:成功).
     */
    private static native int nativeCnmlFindReceiveDiscovery(Object nativePtr, String[] hostDevice);
}
