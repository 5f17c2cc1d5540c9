/*
 * Posted to the main thread by checkWifiAndConnect, which then blocks in awaitUserResponse; run
 * only calls cancelTask on the task's UI listener.
 */
package app.printer3;

/**
 * ルーターへの接続を確認するダイアログを表示する
 */
public final class ConfirmConnectRouterRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task;

    public ConfirmConnectRouterRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.ui.listener.cancelTask();
    }
}
