/*
 * When the checkbox becomes checked, enables the current dialog's positive button and fills both
 * fields with the default value; for a default of 1, both fields read "1".
 */
package app.dialog3;

import android.widget.CompoundButton;
import android.widget.EditText;

public final class FillDefaultsOnCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final EditText primaryField;
    public final int defaultValue;
    public final EditText secondaryField;

    public FillDefaultsOnCheckListener(int defaultValue, EditText primaryField, EditText secondaryField) {
        this.primaryField = primaryField;
        this.defaultValue = defaultValue;
        this.secondaryField = secondaryField;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Unchecking changes nothing, so previously entered values and the positive button's state
        // stay as they were.
        if (checked) {
            DialogUtils.currentDialog.getButton(-1).setEnabled(true);
            this.primaryField.setText(Integer.toString(this.defaultValue));
            this.secondaryField.setText(Integer.toString(this.defaultValue));
        }
    }
}
