/*
 * Handles a setup-complete event by kind. Kind 0 answers -1 to the search activity's device
 * selection, and other kinds finish the getting-started flow for the fragment's printer. That flow
 * logs an event, marks the device complete, clears its guided state, saves it and closes the
 * screen.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import app.analytics.AnalyticsLogger;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class SetupCompleteObserver implements Observer {
    public final int kind;
    public final Object target;

    public SetupCompleteObserver(Object object, int i) {
        this.kind = i;
        this.target = object;
    }

    @Override
    public final void onChanged(Object obj0) {
        int cur = this.kind;
        Void arg1 = (Void) obj0;
        Object target = this.target;
        switch (cur) {
            case 0:
                Object obj = target;
                SearchPrinterActivity searchAct = (SearchPrinterActivity) obj;
                searchAct.presenter.onSelectDevice(-1);
                return;
            default:
                SmartGettingStartFragment frg = (SmartGettingStartFragment) target;
                AnalyticsLogger.logEventWithPrinter("sgs_complete", frg.printer);
                // frg.printer must be a PrinterDevice; otherwise the cast throws after the
                // analytics event has already been logged.
                PrinterDevice device = (PrinterDevice) frg.printer;
                device.setIsSetupCompleted(true);
                PrinterDevice device2 = (PrinterDevice) frg.printer;
                // The guided state is keyed by the product serial number.
                frg.prefs.clearGuidedState(device2.getProductSerialnumber());
                SmartGettingStartActivity act = (SmartGettingStartActivity) frg.requireActivity();
                PrinterDevice device3 = (PrinterDevice) frg.printer;
                // The completed flag is set before saving, so the saved printer carries it.
                act.printerRepository.savePrinter(device3);

                SmartGettingStartActivity act2 = (SmartGettingStartActivity) frg.requireActivity();
                act2.closeWithoutCheck();
        }
    }
}
