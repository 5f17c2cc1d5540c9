/*
 * Shows the fragment's failure message in an error dialog. SearchTimeoutTask posts this task to
 * the fragment's handler once the search deadline has passed, and the fragment is reached through
 * that timeout task.
 */
package app.qrcode;

/**
 * エラーを通知する Runnable<br>
 *
 */
public final class ReportFailureTask implements Runnable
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
    public ReportFailureTask(final SearchTimeoutTask t)
    {
        timeoutTask = t;
    }

    /**
     * MainThread に返す用。<br>
     */
    @Override
    public void run()
    {
        final DialogFragment2 fragment = timeoutTask.fragment;

        fragment.showErrorDialog(
                fragment.getFailedMessageId(),
                "QR_READ_RESULT_FAILED_TAG");
    }
}
