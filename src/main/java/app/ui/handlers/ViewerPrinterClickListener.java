/*
 * On a click, checks whether the current printer is an IjCsPrinterExtension and, if so, builds an
 * unsupported-function dialog and a registration command made from this listener and that printer,
 * then hands the command and the fragment manager to showIfSupported.
 */
package app.ui.handlers;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.dialog3.UnsupportedFunctionDialogFragment;
import printer.Printer;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public final class ViewerPrinterClickListener implements View.OnClickListener {
    public final ViewerActivity viewerActivity;

    public ViewerPrinterClickListener(ViewerActivity activity) {
        this.viewerActivity = activity;
    }

    @Override
    public void onClick(View v) {
        Printer printer = viewerActivity.printerManager.getCurrentPrinter();
        // A null printer or any other printer type fails this check, so the click does nothing.
        if (printer instanceof IjCsPrinterExtension) {
            IjCsPrinterExtension extension = (IjCsPrinterExtension) printer;
            UnsupportedFunctionDialogFragment dialog = new UnsupportedFunctionDialogFragment();
            FragmentManager fm = viewerActivity.getSupportFragmentManager();
            PrinterExtensionRegistration cmd = new PrinterExtensionRegistration(this, extension);
            dialog.showIfSupported(fm, cmd);
        }
    }
}
