/*
 * Runs when a search times out. It stops the search; if the fragment's searchEndTime has been
 * reached it posts ReportFailureTask to the handler, and otherwise it schedules
 * SearchRetryTimerTask one second later on a new Timer. Together with SearchRetryTimerTask it
 * repeats stop, wait and search until the deadline passes.
 */
package app.qrcode;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * 検索のタイムアウトを管理する TimerTask<br>
 *
 */
public final class SearchTimeoutTask extends TimerTask
{
    /**
     * 検索失敗時にエラーとして通知する DialogFragment2
     * <br>Handler#post する必要がある
     */
    public final DialogFragment2 fragment;

    /**
     * コンストラクタ<br>
     *
     * @param f 検索失敗時にエラーとして通知する DialogFragment2
     */
    public SearchTimeoutTask(final DialogFragment2 f)
    {
        fragment = f;
    }

    /**
     * 検索を停止し、検索期限を過ぎていればエラーを通知、そうでなければ再検索を予約する<br>
     */
    @Override
    public void run() {
        CNMLACmnLog.outObjectMethod(
                2, this, "run", "検索のタイムアウト");

        final DialogFragment2 fragment = this.fragment;
        DialogFragment2.stopSearch( fragment );

        // The timer field is cleared before the deadline check. After an expired deadline it stays
        // null; otherwise it refers to the pending retry timer set below.
        fragment.searchTimer = null;

        if ( fragment.searchEndTime <= System.currentTimeMillis() ) {
            fragment.handler.post( new ReportFailureTask(this) );
            return;
        }
        
        CNMLACmnLog.outObjectInfo(
                2,
                this, "run", "再検索インターバル");

        /*
         * 1秒待って再検索する
         */
        Timer timer = new Timer();
        fragment.searchTimer = timer;
        timer.schedule(  new SearchRetryTimerTask(this), 1000L );
    }
}
