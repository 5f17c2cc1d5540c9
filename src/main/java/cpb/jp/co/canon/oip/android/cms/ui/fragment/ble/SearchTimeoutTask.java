/*
 * Acts as the two-second timeout of one IP search started by startDeviceSearch, unless a search
 * result cancels it first. After stopping all tracking, it re-runs the network setup task in Wi-Fi
 * mode, posts the error once searchDeadline has passed, or schedules SearchRetryTask one second
 * later. With a 14000 ms deadline, attempts start near 0, 3, 6, 9 and 12 s, and the timeout near
 * 14 s reports the error.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.ble;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * IPアドレスでの検索のタイムアウトを監視するタイマータスク
 */
public class SearchTimeoutTask extends TimerTask {
    /** 呼び出し元のオブジェクト. */
    public final CNDEBleConnectingFragment owner;

    /** 設定されたIPアドレス. */
    public final String ipAddress;

    public SearchTimeoutTask(CNDEBleConnectingFragment receiver, String ipAddress) {
        this.owner = receiver;
        this.ipAddress = ipAddress;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        CNMLACmnLog.outObjectInfo(2, this, "run", "検索のタイムアウト");
        CNDEBleConnectingFragment.stopAllDeviceTracking(owner);
        owner.searchTimer = null;
        if (owner.isWifiMode) {
            int result;
            if (owner.connectTask != null) {
                result = owner.connectTask.execute();
            } else {
                result = 35139859;
            }
            if (result != 0) {
                // リザルトコードに従ったエラーダイアログを表示する.
                owner.processResultCode(result);
            }
        } else if (owner.searchDeadline <= System.currentTimeMillis()) {
            owner.mainHandler.post(new SearchTimeoutRetryRunnable(this));
        } else {
            // 再検索
            CNMLACmnLog.outObjectInfo(2, this, "run", "再検索インターバル");
            new Timer().schedule(new SearchRetryTask(this), 1000L);
        }
    }
}
