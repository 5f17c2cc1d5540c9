/*
 * Reacts to a change for either a printer search screen or a getting-started fragment, picked by
 * mode.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;

public final class SwitchingObserver implements Observer {
    public final Object target;
    public final int mode;

    public SwitchingObserver(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onChanged(Object o) {
        // Mode 0 requires target to be a SearchPrinterActivity and any other mode a
        // SmartGettingStartFragment; otherwise the cast throws.
        switch (mode) {
            case 0:
                SearchPrinterActivity searchActivity = (SearchPrinterActivity) target;
                searchActivity.presenter.onDisconnect();
                break;
            default:
                SmartGettingStartFragment fragment = (SmartGettingStartFragment) target;
                if (fragment.progressDialog != null) {
                    fragment.progressDialog.dismiss();
                    // Clearing the reference after dismissing keeps a later change from dismissing
                    // the same dialog again.
                    fragment.progressDialog = null;
                }
                // The old session is disposed before a new one is started on the view model.
                fragment.viewModel.disposeVelvaNex();
                fragment.viewModel.startVelvaNex();
                break;
        }
    }
}
