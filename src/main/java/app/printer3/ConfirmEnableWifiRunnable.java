package app.printer3;

/** Wi-Fiを有効にするか確認するダイアログを表示する
 */
public final class ConfirmEnableWifiRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task;

    public ConfirmEnableWifiRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.ui.listener.finishTask();
    }
}
