/*
 * Posted by checkWifiAndConnect after a skip answer, before the worker waits for a response; run
 * only calls retryTask on the task's UI listener.
 */
package app.printer3;

/**
 * 直接接続を確認するダイアログを表示する
 */
public final class ConnectDirectlyRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task;

    public ConnectDirectlyRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.ui.listener.retryTask();
    }
}
