package app.printer3;

/** Wi-Fiを有効にするか確認するダイアログを表示する
 */
public final class ConfirmEnableWifiRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context;

    public ConfirmEnableWifiRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context) {
        this.context = context;
    }

    @Override
    public final void run() {
        this.context.ui.listener.finishTask();
    }
}
