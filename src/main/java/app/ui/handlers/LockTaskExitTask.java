/*
 * Callbacks for a TimeSource built with the value 3, bound to a printer connect activity and its
 * option flags.
 */
package app.ui.handlers;

import app.printer.ui.OptionFlags;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import timeouts.TimeSource;

public final class LockTaskExitTask extends TimeSource {
    public final PrinterConnectActivity activity;
    public final OptionFlags state;

    public LockTaskExitTask(PrinterConnectActivity printerConnectActivity, OptionFlags optionFlags) {
        super(3);
        this.activity = printerConnectActivity;
        this.state = optionFlags;
    }

    @Override // timeouts.TimeSource
    public final void noOp() {
        // Finishes the activity only when showThumbnails is set; otherwise this callback does
        // nothing.
        if (this.state.showThumbnails) {
            this.activity.finish();
        }
    }

    @Override // timeouts.TimeSource
    public final void unsupported() {
        // Any exception from stopLockTask is swallowed, so this callback never throws.
        try {
            this.activity.stopLockTask();
        } catch (Exception unused) {
        }
    }
}
