/*
 * Key listener that steps the second EditText down by one on each press of the D-pad center key,
 * as long as DialogUtils.isValidRange accepts minValue with both inputs' texts. It always returns
 * false, so the key event still reaches the view's normal handling.
 */
package app.dialog3;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public final class RangeKeyListener implements View.OnKeyListener {
    public final EditText firstInput;
    public final EditText secondInput;
    public final int minValue;
    public boolean keyHeld;

    public RangeKeyListener(int minValue, EditText firstInput, EditText secondInput) {
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.minValue = minValue;
        this.keyHeld = false;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        String firstValue = this.firstInput.getText().toString();
        EditText secondInput = this.secondInput;
        String secondValue = secondInput.getText().toString();
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                && DialogUtils.isValidRange(this.minValue, firstValue, secondValue)) {
            // keyHeld lets only the first ACTION_DOWN of a press take effect; auto-repeated downs
            // are ignored until an ACTION_UP that also passes the checks above clears it.
            if (event.getAction() == KeyEvent.ACTION_DOWN && !this.keyHeld) {
                this.keyHeld = true;
                int newValue = Integer.valueOf(secondValue).intValue() - 1;
                // Example: first 3, second 5 gives 4. With first 5 and second 5 the result 4 is
                // below 5, so the second input is set to minValue instead.
                if (newValue >= Integer.valueOf(firstValue).intValue()) {
                    secondInput.setText(Integer.toString(newValue));
                } else {
                    secondInput.setText(Integer.toString(minValue));
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                this.keyHeld = false;
            }
        }
        return false;
    }
}
