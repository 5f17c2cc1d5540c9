/*
 * Tears down a running setup on the setup thread: a printer-side configuration in progress is
 * cancelled without force, then any wifi change is undone and the setup thread is stopped, with
 * each flag cleared after its step.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.os.Build;
import android.os.Bundle;

import app.wifisetup.WifiNetworkRequester;

public final class CancelSetupAction implements SetupController.SetupAction {
    public final SetupController controller;

    public CancelSetupAction(final SetupController controller) {
        this.controller = controller;
    }

    @Override
    public Bundle execute() {
        final Bundle data = new Bundle();

        if (controller.apSetupActive) {
            try {
                // A failed cancel is ignored so the wifi restore and thread shutdown below still
                // run.
                controller.executor.cancel(false);
            } catch (SetupException e) {
                // ignored
            }
            controller.apSetupActive = false;
        }

        if (controller.wifiChanged) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WifiNetworkRequester.releaseWifiNetwork(controller.context);
            } else {
                controller.legacyWifi.restoreWifiState();
            }
            controller.wifiChanged = false;
        }
        // quit() ends the looper, so any action posted after this one is dropped.
        controller.thread.quit();
        data.putInt("msg_status", 0);

        return data;
    }
}
