/*
 * Toggles two range fields with a checkbox. When checked, both fields become editable and
 * focusable, the current dialog's positive button is enabled only if DialogUtils.isValidRange
 * accepts the limit and both texts, and the scroll view jumps to the bottom. When unchecked, both
 * fields are locked again.
 */
package app.dialog3;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;

public final class ValidateInputCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final EditText firstField;
    public final EditText secondField;
    public final int limit;
    public final ScrollView scroller;

    public ValidateInputCheckListener(EditText firstField, EditText secondField, int limit, ScrollView scroller) {
        this.firstField = firstField;
        this.secondField = secondField;
        this.limit = limit;
        this.scroller = scroller;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        EditText editText = this.firstField;
        EditText editText2 = this.secondField;
        if (checked) {
            editText.setEnabled(true);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText2.setEnabled(true);
            editText2.setFocusable(true);
            editText2.setFocusableInTouchMode(true);
            Button button2 = DialogUtils.currentDialog.getButton(-1);
            // The button is rechecked here because the fields keep any text they held while
            // disabled.
            button2.setEnabled(DialogUtils.isValidRange(this.limit, editText.getText().toString(), editText2.getText().toString()));
            this.scroller.fullScroll(View.FOCUS_DOWN);
            return;
        }
        // Unchecking leaves the positive button's enabled state as it was.
        editText.setEnabled(false);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText2.setEnabled(false);
        editText2.setFocusable(false);
        editText2.setFocusableInTouchMode(false);
    }
}
