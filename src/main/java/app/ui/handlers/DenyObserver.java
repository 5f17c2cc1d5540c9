/*
 * Handles a deny event in one of two ways, chosen by the construction type. Type 0 reports -1 to
 * the search printer presenter's orientation handler. Any other type logs a denied download for
 * the fragment's printer, closes the confirmation dialog if it is shown, and opens a web guide at
 * the server's failure URL.
 */
package app.ui.handlers;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;
import app.printer.notify.ServerUrls;
import ui.dialog.FileSizeDialog;

public final class DenyObserver implements Observer {
    public final int type;
    public final Object target;

    public DenyObserver(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.type;
        Object obj2 = this.target;
        // The event carries no data; only its arrival matters.
        Void r2 = (Void) obj;
        switch (i) {
            case 0:
                ((SearchPrinterActivity) obj2).presenter.onSelectOrientation(-1);
                return;
            default:
                SmartGettingStartFragment smartGettingStartFragment = (SmartGettingStartFragment) obj2;
                SmartGettingStartFragment.sendDownloadLog(smartGettingStartFragment.printer, "deny", "denied");
                Fragment findFragmentByTag = smartGettingStartFragment.getParentFragmentManager().findFragmentByTag("dialog_contents_download_confirm");
                // The instanceof test also covers the case where no fragment has that tag.
                if (findFragmentByTag instanceof FileSizeDialog) {
                    ((FileSizeDialog) findFragmentByTag).dismiss();
                }
                smartGettingStartFragment.showWebGuide(R.string.deny_observer_text, ServerUrls.INSTANCE.getSgsFailedWgsUrl());
                return;
        }
    }
}
