/*
 * OK handler that stores the EditText's text in DialogManager's static lastMessage when the
 * owner's unusedFlag is set, otherwise an empty string, and then dismisses the dialog.
 */
package app.dialog3;

import android.content.DialogInterface;
import android.widget.EditText;

public final class ApplyInputClickListener implements DialogInterface.OnClickListener {
    public final DialogManager owner;
    public final EditText input;

    public ApplyInputClickListener(DialogManager owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        DialogManager.lastMessage = (owner.unusedFlag ? this.input.getText().toString() : "");
        d.dismiss();
    }
}
