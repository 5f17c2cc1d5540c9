/*
 * Posted by checkWifiAndConnect when the last search in the connection-type-2 branch finds
 * nothing; it calls onTaskRetry while the worker waits for a response of 1, 2 or 8.
 */
package app.printer3;

/**
 * プリンタの再セットアップを確認するダイアログを表示する
 */
public final class ResetupPrinterRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task;

    public ResetupPrinterRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.ui.listener.onTaskRetry();
    }
}
