/*
 * On the setup-completed event, marks the printer as set up, stores it through the activity's
 * printerRepository and closes the activity.
 */
package velvanex;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.LcdSmartGettingStartActivity;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class SetupCompletedObserver implements Observer {
    public final LcdSmartGettingStartActivity activity;
    public final PrinterDevice printer;

    public SetupCompletedObserver(LcdSmartGettingStartActivity activity, PrinterDevice printer) {
        this.activity = activity;
        this.printer = printer;
    }

    @Override
    public final void onChanged(Object object) {
        Void value = (Void)object;
        int defaultIndex = LcdSmartGettingStartActivity.DEFAULT_INDEX;
        LcdSmartGettingStartActivity activity = this.activity;
        activity.getClass();
        PrinterDevice device = this.printer;
        // The flag is set before savePrinter so the stored copy records completion, and finish
        // runs only after saving.
        device.setIsSetupCompleted(true);
        activity.printerRepository.savePrinter(device);
        activity.finish();
    }
}
