/*
 * Starts cableless setup on the printer with the reserved access point details, then marks the
 * printer side done and returns the phone's wifi. If the start throws, the flags and wifi are left
 * as they were for a later cancel or finish to handle.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.os.Build;
import android.os.Bundle;

import app.wifisetup.WifiNetworkRequester;

public final class StartCablelessSetupAction implements SetupController.SetupAction {
    public final SetupController controller;
    public final ApInfo apInfo;

    public StartCablelessSetupAction(final SetupController controller, final ApInfo apInfo) {
        this.controller = controller;
        this.apInfo = apInfo;
    }

    @Override
    public Bundle execute() throws SetupException {
        final Bundle data = new Bundle();
        controller.executor.startCablelessSetupWithReservedInfo(apInfo);
        // Cleared so a later cancel does not ask the executor to cancel a setup that has already
        // been started.
        controller.apSetupActive = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiNetworkRequester.releaseWifiNetwork(controller.context);
        } else {
            controller.legacyWifi.restoreWifiState();
        }
        controller.wifiChanged = false;

        return data;
    }
}
