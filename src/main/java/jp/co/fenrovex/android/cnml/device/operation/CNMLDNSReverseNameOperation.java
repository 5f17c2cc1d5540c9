/*
 * Resolves the DNS reverse name for one IP address on the operation's thread and hands it to a
 * receiver once. Cancellation before the lookup replaces the name with null, but logging and
 * notification still happen.
 */
package jp.co.fenrovex.android.cnml.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.common.CNMLNetwork;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * DNS逆引き名検索オペレーションクラス.
 */
public class CNMLDNSReverseNameOperation extends CNMLOperation {

    /**
     * DNS逆引き名検索処理終了通知インターフェース.
     */
    public interface ReceiverInterface {

        /**
         * DNS逆引き名検索処理終了通知.
         *
         * @param operation      本クラスのインスタンス
         * @param dnsReverseName DNS逆引き名
         */
        void dnsReverseNameOperationFinishNotify(@NonNull CNMLDNSReverseNameOperation operation,
                                                 @Nullable String dnsReverseName);
    }

    @Nullable
    private ReceiverInterface mReceiver = null;

    /**
     * May be null; it is passed as-is to the network helper and into the log text.
     */
    @Nullable
    private final String mIPAddress;

    /**
     * コンストラクタ.
     *
     * @param ipAddress IPアドレス
     */
    public CNMLDNSReverseNameOperation(@Nullable String ipAddress) {
        this.mIPAddress = ipAddress;
    }

    /**
     * DNS逆引き名を取得する.
     */
    @Override
    public void run() {
        String dnsReverseName;
        // Cancellation is only checked before the lookup starts. A lookup that is already running
        // finishes and its result is delivered.
        if (!isCanceled()) {
            dnsReverseName = CNMLNetwork.getDNSReverseName(mIPAddress);
        } else {
            // The receiver cannot tell a canceled run from a lookup that found no name, because
            // both arrive as null here.
            dnsReverseName = null;
        }

        // Level-2 log of the input and the result, written even when the lookup was skipped.
        CNMLACmnLog.outObjectInfo(2, this, "run",
                "IP Address = " + this.mIPAddress + " >> DNS Reverse Name = " + dnsReverseName);

        {
            // Copying the field to a local means a `setReceiver(null)` from another thread between
            // the null check and the call cannot make the call run on null.
            final ReceiverInterface receiver = this.mReceiver;
            if (receiver != null) {
                receiver.dnsReverseNameOperationFinishNotify(this, dnsReverseName);
            }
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

}
