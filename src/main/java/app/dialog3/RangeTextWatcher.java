/*
 * Rejects values above max or with a leading 0 in the first EditText. beforeTextChanged saves the
 * old value in lastValid, using -1 for empty, and afterTextChanged puts it back when the new text
 * is rejected. After each change, the positive button of DialogUtils.currentDialog is enabled only
 * when DialogUtils.isValidRange accepts both texts.
 */
package app.dialog3;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final
class RangeTextWatcher implements TextWatcher {
    private final int max;
    private int lastValid;
    private final EditText first;
    private final EditText second;

    public RangeTextWatcher(int max, EditText first, EditText second) {
        this.max = max;
        this.first = first;
        this.second = second;
        this.lastValid = 1;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String text = s.toString();

        if (!text.equals("")) {
            // Example: with max 99, typing 120 over 12 leaves lastValid 12, so the field is reset
            // to 12; when the old text was empty, lastValid is -1 and the field is cleared.
            if (Integer.valueOf(text).intValue() > this.max || text.startsWith("0")) {
                if (this.lastValid < 0) {
                    text = "";
                } else {
                    text = Integer.toString(this.lastValid);
                }
                this.first.setText(text);
            }
        }
        // -1 is AlertDialog.BUTTON_POSITIVE; the check uses the corrected text, not the rejected
        // input.
        DialogUtils.currentDialog.getButton(-1).setEnabled(DialogUtils.isValidRange(this.max, text, second.getText().toString()));
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (s.toString().equals("")) {
            this.lastValid = -1;
        } else {
            this.lastValid = Integer.valueOf(s.toString());
        }

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
