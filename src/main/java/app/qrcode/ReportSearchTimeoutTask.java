/*
 * Shows the fragment's failure message in an error dialog after the retry interval finds the
 * search deadline passed. SearchRetryTimerTask posts it to the fragment's handler, and the
 * fragment is reached through that retry task's timeout task.
 */
package app.qrcode;

/**
 * エラーを通知する Runnable<br>
 *
 */
public final class ReportSearchTimeoutTask implements Runnable
{
    /**
     * 呼び出し元の SearchRetryTimerTask<br>
     */
    public final SearchRetryTimerTask retryTask;

    /**
     * コンストラクタ<br>
     *
     * @param t 呼び出し元の SearchRetryTimerTask
     */
    public ReportSearchTimeoutTask(final SearchRetryTimerTask t)
    {
        retryTask = t;
    }

    /**
     * MainThread に返す用。<br>
     */
    @Override
    public void run()
    {
        final DialogFragment2 fragment = retryTask.timeoutTask.fragment;
        fragment.showErrorDialog(
                fragment.getFailedMessageId(),
                "QR_READ_RESULT_FAILED_TAG" );
    }
}
