/*
 * Posted by guideConnectRouter after an OK answer when the settings-panel check passes; it calls
 * onTaskDone, and no worker waits on it.
 */
package app.printer3;

/** 無線設定を開く
 */
public final class LaunchWifiSettingsRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task;

    public LaunchWifiSettingsRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.ui.listener.onTaskDone();
    }
}
