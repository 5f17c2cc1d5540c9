/*
 * Handles the No button of the infrastructure guide dialog by reporting a FuncInfraGuideNo result
 * for the printer with the shared PrinterSettings instance; it starts no setup.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import app.printer3.ResultReporter;
import app.printer.notify.PrinterSettings;

public final class InfraGuideNoListener implements DialogInterface.OnClickListener {
    public final PrinterDevice printer;

    public InfraGuideNoListener(PrinterDevice printer) {
        this.printer = printer;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PrinterSettings printerSettings = PrinterSettings.getInstance();

        ResultReporter.reportResult(this.printer, printerSettings, "FuncInfraGuideNo", 1);
    }
}
