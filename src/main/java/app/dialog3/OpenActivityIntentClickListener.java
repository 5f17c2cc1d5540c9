/*
 * Button handler that launches the stored intent from the printer-connect activity; if no activity
 * handles it or the launch is refused with a SecurityException, it shows an info dialog instead.
 * Other exceptions still propagate.
 */
package app.dialog3;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;

public final class OpenActivityIntentClickListener implements DialogInterface.OnClickListener {
    public final PrinterConnectActivity activity;
    public final Intent intent;

    public OpenActivityIntentClickListener(PrinterConnectActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        PrinterConnectActivity a = this.activity;
        try {
            a.startActivity(this.intent);
        } catch (ActivityNotFoundException | SecurityException err) {
            DialogUtils.showInfoDialog(a);
        }
    }
}
