/*
 * Runs about one second after a search attempt timed out. It either starts another IP search for
 * the same address or, once the owner's searchDeadline has passed, posts the error to the main
 * thread.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.ble;

import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * 再検索インターバルのタイマータスク
 */
public class SearchRetryTask extends TimerTask {
    public final SearchTimeoutTask searchTimeoutTask;

    public SearchRetryTask(SearchTimeoutTask searchTimeoutTask) {
        this.searchTimeoutTask = searchTimeoutTask;
    }

    @Override
    public void run() {
        CNMLACmnLog.outObjectInfo(2, this, "run", "再検索インターバルのタイムアウト");
        // Runs on the Timer thread; startDeviceSearch is called directly from it.
        if (searchTimeoutTask.owner.searchDeadline <= System.currentTimeMillis()) {
            searchTimeoutTask.owner.mainHandler.post(new SearchRetryTimeoutRunnable(this));
        } else {
            CNMLACmnLog.outObjectInfo(2, this, "run", "再検索開始");
            searchTimeoutTask.owner.startDeviceSearch(searchTimeoutTask.ipAddress);
        }
    }
}
