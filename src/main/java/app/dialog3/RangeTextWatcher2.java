/*
 * Text watcher for one of two numeric inputs. It rejects edits that exceed maxValue or start with
 * 0 by restoring the prior value recorded in beforeTextChanged. It then enables the positive
 * button of DialogUtils.currentDialog only when isValidRange accepts the other input's text
 * together with this one.
 */
package app.dialog3;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class RangeTextWatcher2 implements TextWatcher {
    public final int maxValue;
    public final EditText input;
    public final EditText otherInput;
    public int previousValue;

    public RangeTextWatcher2(int maxValue, EditText input, EditText otherInput) {
        this.maxValue = maxValue;
        this.input = input;
        this.otherInput = otherInput;
        this.previousValue = 1;
    }

    @Override
    public final void afterTextChanged(Editable rewritableString) {
        String string = rewritableString.toString();
        // Reads as (non-empty and above maxValue) or a leading zero; with maxValue 99, typing 123
        // after 12 restores 12, and 05 or 0 is rejected too.
        if (!string.equals("")
                && Integer.valueOf(string).intValue() > this.maxValue
                || string.startsWith("0")) {
            int i = this.previousValue;
            // previousValue -1 marks an empty prior text, so the field is cleared rather than set
            // to -1.
            if (i < 0) {
                string = "";
            } else {
                string = Integer.toString(i);
            }
            // setText runs this watcher again on the restored text, which passes the check.
            this.input.setText(string);
        }
        DialogUtils.currentDialog
                .getButton(DialogInterface.BUTTON_POSITIVE)
                .setEnabled(DialogUtils.isValidRange(this.maxValue,
                        this.otherInput.getText().toString(), string));
    }

    @Override
    public final void beforeTextChanged(CharSequence string, int i, int i2, int i3) {
        if (string.toString().equals("")) {
            this.previousValue = -1;
        } else {
            this.previousValue = Integer.valueOf(string.toString()).intValue();
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }
}
