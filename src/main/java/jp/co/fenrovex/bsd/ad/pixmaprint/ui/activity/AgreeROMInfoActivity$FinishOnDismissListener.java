/*
 * Finishes the activity when the result dialog set up by the result callback is dismissed, but
 * only while the progress helper is in state 3; in any other state the activity stays open.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.content.DialogInterface;

/** Finishes the activity when the result dialog is dismissed in state 3. */
public class AgreeROMInfoActivity$FinishOnDismissListener implements DialogInterface.OnDismissListener {

    public final AgreeROMInfoActivity$ResultCallback owner;

    public AgreeROMInfoActivity$FinishOnDismissListener(AgreeROMInfoActivity$ResultCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (owner.activity.progressDialog.state == 3) {
            owner.activity.finish();
        }
    }

}
