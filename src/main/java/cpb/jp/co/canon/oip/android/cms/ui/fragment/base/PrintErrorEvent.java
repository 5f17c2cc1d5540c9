package cpb.jp.co.canon.oip.android.cms.ui.fragment.base;

/**
 * onErrorStatusメソッド呼出しUIスレッドキュー登録処理実装.
 */
public final class PrintErrorEvent implements Runnable {

    public final BaseProgressFragment fragment;
    public final int actionId;
    public final int pageCount;
    public final int result;

    public PrintErrorEvent(final BaseProgressFragment fragment, final int action, final int pageCount, final int result) {
        this.fragment = fragment;
        this.actionId = action;
        this.pageCount = pageCount;
        this.result = result;
    }

    /** Runs on the thread it is posted to, the fragment's main handler. */
    @Override
    public final void run() {
        this.fragment.onErrorStatus(this.actionId, this.pageCount, this.result);
    }
}
