package jp.co.fenrovex.android.cnml.common.operation;

/**
 * 通信オペレーションの基底クラスです。
 * キャンセルは中断フラグ、または実行スレッドへの割り込みで通知されます。
 */
public abstract class CNMLOperation implements Runnable {
    /** 中断フラグ. */
    private volatile boolean mCancelFlag = false;

    /**
     * 中断されたかを返します。
     * @return 中断フラグが立っているか、呼び出しスレッドが割り込まれている場合はtrue
     */
    public boolean isCanceled() {
        if (Thread.currentThread().isInterrupted()) {
            mCancelFlag = true;
        }
        return mCancelFlag;
    }

    /**
     * 中断フラグを立てます。
     */
    public void setCancelFlagTrue() {
        mCancelFlag = true;
    }
}
