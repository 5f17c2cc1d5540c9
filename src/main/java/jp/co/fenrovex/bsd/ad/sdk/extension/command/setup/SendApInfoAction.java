/*
 * Sends the chosen access point details to the printer and then returns the phone to its own wifi.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.os.Build;
import android.os.Bundle;

import app.wifisetup.WifiNetworkRequester;

public final class SendApInfoAction implements SetupController.SetupAction {
    public final SetupController controller;
    public final ApInfo apInfo;

    public SendApInfoAction(final SetupController controller, final ApInfo apInfo) {
        this.controller = controller;
        this.apInfo = apInfo;
    }

    @Override
    public Bundle execute() throws SetupException {
        final Bundle data = new Bundle();
        // If sending throws, nothing below runs, so apSetupActive and wifiChanged stay set and a
        // later cancel or finish still cleans up.
        controller.executor.sendApInfo(apInfo);
        data.putInt("msg_status", 0);
        controller.apSetupActive = false;
        // The wifi is restored without checking wifiChanged, unlike the finish and cancel paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiNetworkRequester.releaseWifiNetwork(controller.context);
        } else {
            controller.legacyWifi.restoreWifiState();
        }
        controller.wifiChanged = false;
        return data;
    }
}
