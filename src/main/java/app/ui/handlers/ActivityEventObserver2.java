/*
 * Reacts to a LiveData change in one of two ways chosen by kind, with target cast to the screen
 * that kind expects. Kind 0 takes a ForceDialogEvent for a PrintPreviewActivity and opens the
 * checkbox confirm dialog only for the SHOW action. Any other kind ignores the value and ends the
 * getting-start flow of a SmartGettingStartFragment: it marks the printer as guided, clears its
 * running flag, closes the progress dialog, stops the VelvaNex work, logs analytics and opens the
 * failure help page in a browser. A target of the wrong type throws ClassCastException.
 */
package app.ui.handlers;

import android.net.Uri;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.analytics.AnalyticsLogger;
import app.printer.ui.BrowserLauncher;
import app.printer.dialog.CheckboxConfirmDialogFragment;
import app.webarchive.ForceDialogEvent;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrintPreviewActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import app.printer.notify.ServerUrls;

public final class ActivityEventObserver2 implements Observer {
    public final int kind;
    public final Object target;

    /**
     * kind is fixed at construction; 0 selects the preview dialog branch and every other value
     * selects the getting-start branch.
     */
    public ActivityEventObserver2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        Object owner = this.target;
        switch (this.kind) {
            case 0:
                ForceDialogEvent event = (ForceDialogEvent) value;
                int requestCode = PrintPreviewActivity.REQUEST_CODE;
                PrintPreviewActivity printPreviewActivity = (PrintPreviewActivity) owner;
                printPreviewActivity.getClass();
                if (event.action == ForceDialogEvent.ForceDialogAction.SHOW) {
                    new CheckboxConfirmDialogFragment();
                    CheckboxConfirmDialogFragment.newInstance(event.payload).show(printPreviewActivity.getSupportFragmentManager(), "paper_setting_change_dialog");
                    return;
                }
                return;
            default:
                SmartGettingStartFragment smartGettingStartFragment = (SmartGettingStartFragment) owner;
                smartGettingStartFragment.prefs.setWebGsGuided(((PrinterDevice) smartGettingStartFragment.printer).getProductSerialnumber(), true);
                // The running flag key is per printer, built by appending the serial, so a serial
                // of 123 gives velvanex_running_state123.
                smartGettingStartFragment.prefs.putBoolean(false, "velvanex_running_state" + ((PrinterDevice) smartGettingStartFragment.printer).getProductSerialnumber());
                DialogFragment dialogFragment = smartGettingStartFragment.progressDialog;
                // The field is nulled after dismissal so a later change does not dismiss the same
                // fragment again.
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                    smartGettingStartFragment.progressDialog = null;
                }
                smartGettingStartFragment.viewModel.disposeVelvaNex();
                AnalyticsLogger.logEventWithPrinter("sgs_web_gs_show", smartGettingStartFragment.printer);
                Uri uri = Uri.parse(ServerUrls.INSTANCE.getSgsFailedWgsUrl());
                AnalyticsLogger.logScreenView("WebGSGuideDialog");
                // requireActivity throws if the fragment is not attached, and the cast below
                // requires the host to be a PrinterConnectActivity.
                FragmentActivity requireActivity = smartGettingStartFragment.requireActivity();
                new BrowserLauncher((PrinterConnectActivity) requireActivity).launchBrowser(uri);
                return;
        }
    }
}
