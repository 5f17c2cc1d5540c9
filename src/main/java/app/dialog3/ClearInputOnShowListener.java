/*
 * Each time the owner's inputDialog is shown, empties its numberInputTxt field so a reopened
 * dialog starts blank; inputDialog must already be assigned by then.
 */
package app.dialog3;

import android.content.DialogInterface;
import android.widget.EditText;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class ClearInputOnShowListener implements DialogInterface.OnShowListener {
    public final DialogManager owner;

    public ClearInputOnShowListener(DialogManager output) {
        this.owner = output;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        ((EditText) owner.inputDialog.findViewById(R.id.numberInputTxt)).setText("");
    }
}
