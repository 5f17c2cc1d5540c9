/*
 * Main-thread runnable that SearchRetryTask posts when the deadline has passed. It passes code
 * 35139859 to handleErrorCode, which shows the no-connection dialog.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.ble;

/**
 * エラー表示(MainThreadでのエラーハンドリング用)
 */
public class SearchRetryTimeoutRunnable implements Runnable {
    public final SearchRetryTask retryTask;

    public SearchRetryTimeoutRunnable(SearchRetryTask retryTask) {
        this.retryTask = retryTask;
    }

    @Override
    public void run() {
        // リザルトコードに従ったエラーダイアログを表示する.
        CNDEBleConnectingFragment.handleErrorCode(retryTask.searchTimeoutTask.owner,
                35139859);
    }
}
