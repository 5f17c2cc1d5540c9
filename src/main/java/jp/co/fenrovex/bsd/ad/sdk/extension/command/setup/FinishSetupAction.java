/*
 * Ends a completed setup by undoing any wifi change, releasing the requested network on Android Q
 * and later or restoring the earlier state before that, then stopping the setup thread. Unlike a
 * cancel, it never touches the executor.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.os.Build;
import android.os.Bundle;

import app.wifisetup.WifiNetworkRequester;

public final class FinishSetupAction implements SetupController.SetupAction {
    public final SetupController controller;

    public FinishSetupAction(final SetupController controller) {
        this.controller = controller;
    }

    @Override
    public Bundle execute() {
        final Bundle data = new Bundle();

        if (controller.wifiChanged) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WifiNetworkRequester.releaseWifiNetwork(controller.context);
            } else {
                controller.legacyWifi.restoreWifiState();
            }
            controller.wifiChanged = false;
        }
        controller.thread.quit();
        data.putInt("msg_status", 0);

        return data;
    }
}
