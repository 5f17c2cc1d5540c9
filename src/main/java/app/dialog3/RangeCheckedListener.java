/*
 * Checked-change listener for a range option. When the option becomes checked, it re-enables the
 * positive button of DialogUtils.currentDialog and fills the inputs with the full range
 * 1..maxImages, for example "1" and "12" for 12 images. Unchecking changes nothing.
 */
package app.dialog3;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.NonNull;

public final class RangeCheckedListener implements CompoundButton.OnCheckedChangeListener {

    @NonNull
    public final EditText minInput;
    @NonNull
    public final EditText maxInput;
    public final int maxImages;

    /**
     * The arguments are the count, then the min field, then the max field.
     */
    public RangeCheckedListener(int length, @NonNull EditText editText, @NonNull EditText editText2) {
        minInput = editText;
        maxInput = editText2;
        maxImages = length;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // currentDialog must already be shown here, because getButton has no button to return
            // before the dialog is created.
            DialogUtils.currentDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            minInput.setText("1");
            String number = Integer.toString(maxImages);
            maxInput.setText(number);
        }
    }
}
