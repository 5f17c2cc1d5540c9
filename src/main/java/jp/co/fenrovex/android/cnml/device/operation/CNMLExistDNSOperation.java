/*
 * Checks whether a DNS server is available and reports the boolean to a receiver together with a
 * reason code. The reason code is 2 when the operation was canceled and 0 otherwise.
 */
package jp.co.fenrovex.android.cnml.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import jp.co.fenrovex.android.cnml.common.CNMLNetwork;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;

/**
 * DNS存在確認オペレーションクラス.
 */
public class CNMLExistDNSOperation extends CNMLOperation {

    /**
     * DNS存在確認レシーバーインターフェース.
     */
    public interface ReceiverInterface {
        /**
         * DNS存在確認処理終了通知.
         *
         * @param operation  本クラスのインスタンス
         * @param result     DNS有無のチェック結果
         * @param reasonCode 処理終了コードの取得(0:成功,2:キャンセル)
         */
        void existDNSOperationFinishNotify(@NonNull CNMLExistDNSOperation operation, boolean result, int reasonCode);
    }

    /**
     * Null until `setReceiver` is called; with no receiver the check still runs and its result is
     * discarded.
     */
    @Nullable
    private ReceiverInterface mReceiver = null;

    /**
     * コンストラクタ.
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public CNMLExistDNSOperation() {
        super();
    }

    /**
     * DNS存在確認処理を実行する.
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    @Override
    public void run() {
        // The DNS check always runs, even for an operation that was already canceled; cancellation
        // only changes the reason code.
        boolean result = CNMLNetwork.isExistsDNS();
        int reasonCode;
        // Example: a run canceled during the check still passes the real `result`, paired with
        // reasonCode 2, so receivers should test the code before trusting the boolean.
        if (super.isCanceled()) {
            reasonCode = 2;
        } else {
            reasonCode = 0;
        }
        // A local copy guards against the receiver being cleared from another thread between the
        // check and the call.
        ReceiverInterface receiver = this.mReceiver;
        if (receiver != null) {
            receiver.existDNSOperationFinishNotify(this, result, reasonCode);
        }
    }

    /**
     * レシーバーを設定する.
     *
     * @param receiver レシーバーのインスタンス.
     */
    public void setReceiver(@Nullable CNMLExistDNSOperation.ReceiverInterface receiver) {
        this.mReceiver = receiver;
    }

}
