/*
 * Reacts to a Void LiveData event by driving one of two activities, chosen by the kind passed at
 * construction. Kind 0 treats the owner as the print-setting activity: it syncs that activity's
 * printer settings, passing true, and then starts printing. Any other kind treats the owner as the
 * printing activity and exits it immediately.
 */
package app.printsetting.dialogs;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting.IJPrintSettingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.printing.IJPrintingActivity;

public final class ActivityEventObserver implements Observer {
    public final int kind;
    public final PrinterConnectActivity owner;

    public ActivityEventObserver(PrinterConnectActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object value) {
        // The cast of the owner throws ClassCastException if the kind does not match the
        // activity's actual type, and a non-Void value fails the Void cast the same way.
        switch (this.kind) {
            case 0: {
                Void v = (Void) value;
                IJPrintSettingActivity activity = (IJPrintSettingActivity) this.owner;
                IJPrintSettingActivity.syncPrinterSettings(activity, true);
                IJPrintSettingActivity.startPrinting(activity);
                return;
            }
            default: {
                Void v = (Void) value;
                IJPrintingActivity.exitImmediately((IJPrintingActivity) this.owner);
                return;
            }
        }
    }
}
