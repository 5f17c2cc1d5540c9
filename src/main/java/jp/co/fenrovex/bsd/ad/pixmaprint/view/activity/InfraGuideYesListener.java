/*
 * Handles the Yes button of the infrastructure guide dialog. It reports a FuncInfraGuideYes result
 * and then starts printer setup on the activity. Which setup entry point runs depends on whether
 * the phone's current Wi-Fi SSID is recognised as a printer SSID.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupUtil;
import app.net.NetworkUtils;
import app.printer3.ResultReporter;
import app.printer.notify.PrinterSettings;

public final class InfraGuideYesListener implements DialogInterface.OnClickListener {

    public final PrinterConnectActivity activity;
    public final int requestCode;
    public final PrinterDevice printer;
    public final boolean retryFlag;

    public InfraGuideYesListener(PrinterConnectActivity printerConnectActivity, PrinterDevice printer, int requestCode, boolean retryFlag) {
        this.activity = printerConnectActivity;
        this.printer = printer;
        this.requestCode = requestCode;
        this.retryFlag = retryFlag;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PrinterSettings printerSettings = PrinterSettings.getInstance();

        ResultReporter.reportResult(this.printer, printerSettings, "FuncInfraGuideYes", 1);
        // On a printer SSID startSetupWithTarget is used; otherwise startSetupActivity runs with
        // false as its third argument. requestCode and retryFlag carry ConnectionCheckCallback's
        // resultCode and requireInfraCheck.
        if (SetupUtil.isPrinterSsid(NetworkUtils.getWifiSsid(MyApplication.getAppContext()))) {
            this.activity.startSetupWithTarget(this.requestCode, this.retryFlag);
            return;
        }
        this.activity.startSetupActivity(this.requestCode, this.retryFlag, false);
    }
}
