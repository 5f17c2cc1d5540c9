package jp.co.fenrovex.oip.android.cnps.dc.utility.operation;

/**
 * オペレーションマネージャのリスナーインターフェイス
 */
public interface CbioOperationManagerListener {

    /**
     * キャンセル完了の通知.
     */
    public abstract void operationCanceledNotify();
}
