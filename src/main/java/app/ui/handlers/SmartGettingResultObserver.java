/*
 * Observes a result in one of two ways, chosen by the construction type. Type 0 clears the search
 * activity's connection-failed state and asks its presenter to disconnect. Any other type receives
 * a Boolean and logs the smart getting-start download either as success with "200" or as failure
 * with the view model's current result text.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import java.util.HashSet;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;

public final class SmartGettingResultObserver implements Observer {
    public final int type;
    public final Object target;

    public SmartGettingResultObserver(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        Object obj2 = this.target;
        switch (this.type) {
            case 0:
                // Type 0 ignores the event value.
                Void r12 = (Void) obj;
                SearchPrinterActivity searchPrinterActivity = (SearchPrinterActivity) obj2;
                searchPrinterActivity.setConnectionFailed(false);
                searchPrinterActivity.presenter.onDisconnect();
                return;
            default:
                // A null Boolean would fail when unboxed below, so this event must carry true or
                // false.
                Boolean bool = (Boolean) obj;
                HashSet hashSet = SmartGettingStartFragment.waitingStates;
                SmartGettingStartFragment smartGettingStartFragment = (SmartGettingStartFragment) obj2;
                smartGettingStartFragment.getClass();
                if (bool.booleanValue()) {
                    SmartGettingStartFragment.sendDownloadLog(smartGettingStartFragment.printer, "success", "200");
                    return;
                } else {
                    // The failure log uses whatever the result LiveData holds at this moment,
                    // which is null if no value has been set.
                    SmartGettingStartFragment.sendDownloadLog(smartGettingStartFragment.printer, "failure", (String) smartGettingStartFragment.viewModel.resultLiveData.getValue());
                    return;
                }
        }
    }
}
