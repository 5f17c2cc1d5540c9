/*
 * Runs on a Timer thread after the one-second retry interval scheduled by SearchTimeoutTask. If
 * the fragment's searchEndTime has been reached it posts a failure report; otherwise it starts the
 * search again.
 */
package app.qrcode;

import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * 再検索のインターバルを管理する TimerTask<br>
 *
 */
public final class SearchRetryTimerTask extends TimerTask
{
    /**
     * 呼び出し元の SearchTimeoutTask<br>
     */
    public final SearchTimeoutTask timeoutTask;

    /**
     * コンストラクタ<br>
     *
     * @param t 呼び出し元の SearchTimeoutTask
     */
    public SearchRetryTimerTask(final SearchTimeoutTask t)
    {
        timeoutTask = t;
    }

    /**
     * 検索期限を過ぎていればエラーを通知し、そうでなければ再検索する<br>
     */
    @Override
    public void run()
    {
        CNMLACmnLog.outObjectInfo(
                2, this, "run",
                "再検索インターバルのタイムアウト");
        
        SearchTimeoutTask task = timeoutTask;
        // The check uses <=, so reaching the deadline exactly counts as expired. Only the error
        // dialog goes through the handler, while startSearch is called directly on this timer
        // thread.
        if ( task.fragment.searchEndTime <= System.currentTimeMillis() ) {
            task.fragment.handler.post( new ReportSearchTimeoutTask(this) );

            return;
        }

        CNMLACmnLog.outObjectInfo(
                2, this, "run", "再検索開始");

        task.fragment.startSearch();
    }
}
