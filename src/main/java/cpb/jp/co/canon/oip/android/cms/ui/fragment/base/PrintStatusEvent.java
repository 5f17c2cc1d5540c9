package cpb.jp.co.canon.oip.android.cms.ui.fragment.base;

/**
 * onErrorDetailメソッド呼出しUIスレッドキュー登録処理実装.
 */
public final class PrintStatusEvent implements Runnable {

    public final BaseProgressFragment fragment;
    public final int actionId;
    public final int page;
    public final String path;
    public final int result;
    public final boolean complete;

    public PrintStatusEvent(final BaseProgressFragment fragment, final int action, final int page,
            final String path, final int result, final boolean complete) {
        this.fragment = fragment;
        this.actionId = action;
        this.page = page;
        this.path = path;
        this.result = result;
        this.complete = complete;
    }

    /** Runs on the thread it is posted to, the fragment's main handler. */
    @Override
    public final void run() {
        this.fragment.onErrorDetail(this.actionId, this.page, this.result, this.path, this.complete);
    }
}
