/*
 * OK listener for a range dialog. It stores the entered range in DialogUtils.rangeMin and
 * rangeMax, falling back to 1..defaultValue, and then dismisses the dialog.
 */
package app.dialog3;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.annotation.NonNull;

public final class RangeInputClickListener implements DialogInterface.OnClickListener {

    public final int defaultValue;
    @NonNull
    public final EditText minInput;
    @NonNull
    public final EditText maxInput;

    public RangeInputClickListener(int defaultValue, @NonNull EditText minInput, @NonNull EditText maxInput) {
        this.defaultValue = defaultValue;
        this.minInput = minInput;
        this.maxInput = maxInput;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Defaults go in first, so any early exit or empty field leaves a full range rather than
        // the old values.
        DialogUtils.rangeMin = 1;
        DialogUtils.rangeMax = this.defaultValue;
        String min = this.minInput.getText().toString();
        String max = this.maxInput.getText().toString();
        // Both fields must be non-empty to replace the defaults; for example min "" with max "5"
        // keeps 1..defaultValue. The values are stored as entered, with no check against
        // defaultValue.
        if (!min.equals("") && !max.equals("")) {
            DialogUtils.rangeMin = Integer.valueOf(min);
            DialogUtils.rangeMax = Integer.valueOf(max);
        }

        dialogInterface.dismiss();
    }
}
