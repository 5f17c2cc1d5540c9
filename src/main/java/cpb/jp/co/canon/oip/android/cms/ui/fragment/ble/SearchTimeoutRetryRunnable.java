/*
 * Main-thread runnable that SearchTimeoutTask posts when a timeout comes after the deadline. It
 * passes code 35139859 to handleErrorCode, which shows the no-connection dialog.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.ble;

/**
 * エラー表示(MainThreadでのエラーハンドリング用)
 */
public class SearchTimeoutRetryRunnable implements Runnable {
    public final SearchTimeoutTask searchTimeoutTask;

    public SearchTimeoutRetryRunnable(SearchTimeoutTask searchTimeoutTask) {
        this.searchTimeoutTask = searchTimeoutTask;
    }

    @Override
    public void run() {
        // リザルトコードに従ったエラーダイアログを表示する.
        CNDEBleConnectingFragment.handleErrorCode(searchTimeoutTask.owner, 35139859);
    }
}
