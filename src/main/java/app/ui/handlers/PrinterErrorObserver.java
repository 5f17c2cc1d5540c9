/*
 * Handles a LiveData emission by kind. Kind 0 opens the emitted string as a URL through the main
 * activity's browser launcher, and any other kind answers -3 to the search activity's mode
 * selection. The stored activity must be the subclass its kind expects.
 */
package app.ui.handlers;

import android.net.Uri;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class PrinterErrorObserver implements Observer {
    public final int kind;
    public final PrinterConnectActivity activity;

    public PrinterErrorObserver(PrinterConnectActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        int cur = this.kind;
        Object obj = this.activity;
        switch (cur) {
            case 0:
                String url = (String) object;
                PrinterMainActivity act = (PrinterMainActivity) obj;

                // Uri.parse throws NullPointerException on a null value, so kind 0 needs a
                // non-null URL string.
                Uri uri = Uri.parse(url);
                act.browserLauncher.launchBrowser(uri);
                break;
            default:
                Void index = (Void) object;
                SearchPrinterActivity searchAct = (SearchPrinterActivity) obj;
                searchAct.presenter.onSelectMode(-3);
        }
    }
}
