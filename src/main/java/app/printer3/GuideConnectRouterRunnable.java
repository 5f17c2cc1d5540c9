/*
 * Posted by guideConnectRouter on each pass of its loop, after which the worker waits for the
 * user's answer; on the main thread it picks a listener call from a settings-panel check.
 */
package app.printer3;

import app.settings.SettingsIntents;

/** ルーターへの接続を案内する
 */
public final class GuideConnectRouterRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task;

    public GuideConnectRouterRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task) {
        this.task = task;
    }

    @Override
    public final void run() {

        // guideConnectRouter repeats the same check with argument 1 after an OK answer, to decide
        // whether to post LaunchWifiSettingsRunnable.
        if (SettingsIntents.isSettingsPanelAvailable(1, this.task.context)) {

            // 設定パネルが使える場合
            this.task.ui.listener.hideTaskStatus();

        }else {
            this.task.ui.listener.onTaskResume();
        }
    }
}
