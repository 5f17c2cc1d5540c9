/*
 * Runnable that, when run, calls onFailure with the stored action id on the stored fragment.
 * Posting it to a handler such as BaseProgressFragment.mainHandler moves that call onto the
 * handler's thread.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.base;

/**
 * onFailureメソッド呼出しUIスレッドキュー登録処理実装.
 *
 */
public final class DelayedFailureRunnable implements Runnable {

    /** actionId. */
    public final int actionId;

    /** BaseProgressFragment. */
    public final BaseProgressFragment fragment;

    /**
     * DelayedFailureRunnable Constructer.
     * @param fragment BaseProgressFragment
     * @param action   actionId
     */
    public DelayedFailureRunnable(final BaseProgressFragment fragment, final int action) {
        this.fragment = fragment;
        this.actionId = action;
    }

    /**
     * run.
     * onFailureメソッドを呼び出す。
     */
    @Override
    public final void run() {
        this.fragment.onFailure(this.actionId);
    }
}
