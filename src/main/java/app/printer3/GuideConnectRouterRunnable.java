package app.printer3;

import app.settings.SettingsIntents;

/** ルーターへの接続を案内する
 */
public final class GuideConnectRouterRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context;

    public GuideConnectRouterRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context) {
        this.context = context;
    }

    @Override
    public final void run() {

        // guideConnectRouter runs the same check again after OK, so the dialog text matches
        // whether the settings panel will open.
        if (SettingsIntents.isSettingsPanelAvailable(1, this.context.context)) {

            // 設定パネルが使える場合
            this.context.ui.listener.hideTaskStatus();

        }else {
            this.context.ui.listener.onTaskResume();
        }
    }
}
