/*
 * When its dialog is dismissed, starts the stored intent from the printer connect activity and
 * then finishes that activity if showHidden is set.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import app.printer.ui.OptionFlags;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;

public final class StartActivityOnDismissListener implements DialogInterface.OnDismissListener {
    public final PrinterConnectActivity activity;
    public final Intent intent;
    public final OptionFlags state;

    public StartActivityOnDismissListener(PrinterConnectActivity printerConnectActivity, Intent intent, OptionFlags optionFlags) {
        this.activity = printerConnectActivity;
        this.intent = intent;
        this.state = optionFlags;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        Intent intent = this.intent;
        PrinterConnectActivity printerConnectActivity = this.activity;
        // The intent is started on every dismissal, whether it comes from a button, back or code,
        // and always before the activity can finish.
        printerConnectActivity.startActivity(intent);
        if (this.state.showHidden) {
            printerConnectActivity.finish();
        }
    }
}
