/*
 * Handles a LiveData change for a PrinterConnectActivity, with kind choosing which subclass the
 * activity is cast to and what runs. Kind 0 treats the value as a ForceDialogEvent for an
 * IJCopyActivity and shows the checkbox paper-setting dialog only for the SHOW action; other
 * actions do nothing. Any other kind ignores the value and, for a SearchPrinterActivity, opens the
 * alternate connection-failure help page through its URI handler. An activity of the wrong type
 * throws ClassCastException at the cast.
 */
package app.ui.handlers;

import android.net.Uri;

import androidx.lifecycle.Observer;

import app.printer.dialog.CheckboxConfirmDialogFragment;
import app.webarchive.ForceDialogEvent;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;
import app.printer.notify.ServerUrls;

public final class CopyActivityObserver implements Observer {
    public final int kind;
    public final PrinterConnectActivity activity;

    public CopyActivityObserver(PrinterConnectActivity printerConnectActivity, int kind) {
        this.kind = kind;
        this.activity = printerConnectActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        PrinterConnectActivity printerConnectActivity = this.activity;
        switch (this.kind) {
            case 0:
                ForceDialogEvent event = (ForceDialogEvent) value;
                int requestCode = IJCopyActivity.NONE;
                IJCopyActivity iJCopyActivity = (IJCopyActivity) printerConnectActivity;
                iJCopyActivity.getClass();
                if (event.action == ForceDialogEvent.ForceDialogAction.SHOW) {
                    new CheckboxConfirmDialogFragment();
                    // The tag paper_setting_change_dialog names this fragment in the activity's
                    // fragment manager, so it can later be found there by that tag.
                    CheckboxConfirmDialogFragment.newInstance(event.payload).show(iJCopyActivity.getSupportFragmentManager(), "paper_setting_change_dialog");
                    return;
                }
                return;
            default:
                SearchPrinterActivity searchPrinterActivity = (SearchPrinterActivity) printerConnectActivity;
                // connectionFailed is cleared before the help page opens, so it is not left true while
                // that page is in front.
                searchPrinterActivity.setConnectionFailed(false);
                Uri uri = Uri.parse(ServerUrls.INSTANCE.getClsFailedWgsAltUrl());
                searchPrinterActivity.getUriHandler().launchBrowser(uri);
                return;
        }
    }
}
