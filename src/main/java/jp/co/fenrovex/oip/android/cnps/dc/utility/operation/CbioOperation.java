/*
 * Base for queued tasks whose cancellation is a latched flag, set directly or by the running
 * thread's interrupt.
 */
package jp.co.fenrovex.oip.android.cnps.dc.utility.operation;

/**
 * スレッドで動作させる処理の基底クラスです.<br>
 */
public abstract class CbioOperation implements Runnable {

    /** キャンセルフラグ */
    private boolean mCanceled = false;

    /**
     * スレッド操作のキャンセルを要求されたかを取得します.
     *
     * @return true : キャンセルする false : キャンセルしない
     */
    public boolean isCanceled() {
        // Thread.interrupted clears the interrupt status, so folding it in keeps later calls true.
        mCanceled |= Thread.interrupted();
        return mCanceled;
    }

    /**
     * キャンセルフラグを立てます.
     */
    public void setCanceledTrue() {
        mCanceled = true;
    }
}
