/*
 * Dispatches a LiveData emission by kind to either the search activity or the getting-started
 * fragment. The stored target and the emitted value must match the types that kind expects, or the
 * casts throw ClassCastException.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import app.printer.notify.ServerUrls;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;

/**
 * kind 0 expects a SearchPrinterActivity and reports -2 to its presenter. Other kinds expect a
 * SmartGettingStartFragment and an Integer value.
 */
public final class GettingStartObserver implements Observer {
    public final int kind;
    public final Object target;

    public GettingStartObserver(Object object, int i) {
        this.kind = i;
        this.target = object;
    }

    @Override
    public final void onChanged(Object object) {
        int cur = this.kind;
        Object obj = this.target;
        switch (cur) {
            case 0:
                Void index = (Void) object;
                ((SearchPrinterActivity) obj).presenter.onSelectQuality(-2);
                break;
            default:
                Integer index2 = (Integer) object;
                SmartGettingStartFragment frg = (SmartGettingStartFragment) obj;
                // Open dialogs are dismissed before the web guide opens with the emitted number
                // and the failed-setup guide URL from ServerUrls.
                frg.dismissDialogs();
                String dismissUrl = ServerUrls.INSTANCE.getSgsFailedWgsUrl();
                frg.showWebGuide(index2, dismissUrl);
                break;
        }
    }
}
