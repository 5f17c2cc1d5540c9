/*
 * Printer status listener that acts once the reported SSID matches the one it was built with. It
 * then stops the background status polling and winds down the setup screen's pending command and
 * dialogs. SetupTimeoutTask starts it on the activity's releaseLock runner.
 */
package app.ui.handlers;

import android.app.Dialog;

import app.net.NetworkUtils;
import app.tasks3.PrinterStatusMonitor;
import app.webarchive.BackgroundTaskRunner;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJPrinterSetupNetworkSettingActivity;

public final class SetupCancelListener implements PrinterStatusMonitor.PrinterStatusListener {
    public final IJPrinterSetupNetworkSettingActivity activity;
    public final String ssid;

    public SetupCancelListener(IJPrinterSetupNetworkSettingActivity activity, String ssid) {
        this.activity = activity;
        this.ssid = ssid;
    }

    @Override
    public final void onStatusChanged(int status, String ssid) {
        boolean matches = NetworkUtils.ssidMatches(this.ssid, ssid);
        // The status code is ignored, and an SSID that does not match leaves everything running.
        if (!matches) return;

        IJPrinterSetupNetworkSettingActivity act = this.activity;
        BackgroundTaskRunner background = act.releaseLock;
        background.cancel();

        boolean launching = act.launchingWifiSettings;
        // paused is kept as it is while the Wi-Fi settings screen is being launched.
        if (!launching) act.paused = false;

        Dialog dialog = act.alertDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        act.commandSession.cancel(true);
        act.dialogManager.reset();
    }
}
