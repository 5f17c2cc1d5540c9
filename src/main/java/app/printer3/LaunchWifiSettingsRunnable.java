package app.printer3;

/** 無線設定を開く
 */
public final class LaunchWifiSettingsRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context;

    public LaunchWifiSettingsRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // Posted only after OK when the panel is available; nothing waits for it.
        this.context.ui.listener.onTaskDone();
    }
}
