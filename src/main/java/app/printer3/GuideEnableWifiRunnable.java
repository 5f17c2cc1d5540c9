package app.printer3;

/** Wi-Fi設定画面を開く (設定パネルが使えない場合)
 */
public final class GuideEnableWifiRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task;

    public GuideEnableWifiRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.ui.listener.onTaskDone();
    }
}
