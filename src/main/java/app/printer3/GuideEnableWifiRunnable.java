package app.printer3;

/** Wi-Fi設定画面を開く (設定パネルが使えない場合)
 */
public final class GuideEnableWifiRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context;

    public GuideEnableWifiRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context) {
        this.context = context;
    }

    @Override
    public final void run() {
        this.context.ui.listener.onTaskDone();
    }
}
