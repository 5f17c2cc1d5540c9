/*
 * Dialog click listener that, for any button, opens network diagnosis for the stored printer
 * through PrinterConnectActivity.openNetworkDiagnosis, passing the stored activity.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class PrinterConnectClickListener implements DialogInterface.OnClickListener {
    public final PrinterConnectActivity activity;
    public final PrinterDevice printer;

    public PrinterConnectClickListener(PrinterConnectActivity activity, PrinterDevice printer) {
        this.activity = activity;
        this.printer = printer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PrinterConnectActivity.openNetworkDiagnosis(activity, printer);
    }
}
