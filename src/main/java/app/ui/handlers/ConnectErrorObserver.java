/*
 * Handles a connection-error event. Kind 0 answers -2 to the search activity's device selection,
 * and any other kind runs the getting-started fragment's error flow. That flow logs analytics,
 * notifies the view model, clears earlier dialogs, subscribes to click events and shows an error
 * dialog that cannot be cancelled.
 */
package app.ui.handlers;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.analytics.AnalyticsLogger;
import app.dialog3.SimpleMessageDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;

public final class ConnectErrorObserver implements Observer {
    public final int kind;
    public final Object target;

    public ConnectErrorObserver(Object object, int i) {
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
                ((SearchPrinterActivity) obj).presenter.onSelectDevice(-2);
                return;
            default:
                Void index2 = (Void) object;

                SmartGettingStartFragment frg = (SmartGettingStartFragment) obj;
                try {
                    String tag = "SGSConnectionError";
                    AnalyticsLogger.logScreenView(tag);
                    AnalyticsLogger.logEventWithPrinter("sgs_connection_error_show", frg.printer);

                    frg.viewModel.onConnectError();

                    // Earlier dialogs are dismissed before the new error dialog is stored in
                    // progressDialog.
                    frg.dismissDialogs();

                    // Tying the observer to the view lifecycle removes it when the fragment's view
                    // is destroyed. getViewLifecycleOwner throws if there is no view, and the
                    // catch below absorbs that along with the rest of the flow.
                    LifecycleOwner owner = frg.getViewLifecycleOwner();
                    ActivityEventObserver2 observer = new ActivityEventObserver2(frg, 1);
                    frg.activityViewModel.clickEvent.observe(owner, observer);

                    SimpleMessageDialogFragment dialog = new SimpleMessageDialogFragment();
                    frg.progressDialog = dialog;
                    // With cancelable set to false, back presses and taps outside the dialog do
                    // not close it.
                    dialog.setCancelable(false);

                    SimpleMessageDialogFragment dialog2 = frg.progressDialog;
                    FragmentManager fm = frg.getParentFragmentManager();
                    String frgTag = "dialog_velvanex_connect_error";
                    dialog2.show(fm, frgTag);

                } catch (Exception e) {
                    // Failures while showing the error dialog are ignored.
                    e.toString();
                }

        }
    }
}
