/*
 * Handles a LiveData emission by kind. Kind 0 treats the value as a URL string and opens it
 * through the main activity's browser launcher, and any other kind answers -1 to the search
 * activity's size selection.
 */
package app.ui.handlers;

import android.net.Uri;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class PrinterStatusObserver implements Observer {
    public final int kind;
    public final PrinterConnectActivity activity;

    public PrinterStatusObserver(PrinterConnectActivity activity, int i) {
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
                // Uri.parse throws NullPointerException on null, so the emitted string must be
                // non-null. The activity must also be a PrinterMainActivity for this kind.
                Uri uri = Uri.parse(url);
                act.browserLauncher.launchBrowser(uri);
                break;
            default:
                SearchPrinterActivity searchAct = (SearchPrinterActivity) obj;
                Void index = (Void) object;
                searchAct.presenter.onSelectSize(-1);
        }
    }
}
