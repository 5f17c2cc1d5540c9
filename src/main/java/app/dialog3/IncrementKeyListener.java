/*
 * Steps the number in the first EditText up by one on a D-pad center press, wrapping back to 1
 * once it would pass the number in the second EditText. The armed flag makes each press count
 * once: it is set on the first ACTION_DOWN and cleared on ACTION_UP, so repeated down events while
 * the key is held are ignored.
 */
package app.dialog3;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public final
class IncrementKeyListener implements View.OnKeyListener {

    private final EditText first;
    private final EditText second;
    private boolean armed;
    private final int max;

    public IncrementKeyListener(int max, EditText first, EditText second) {
        this.first = first;
        this.second = second;
        this.max = max;
        this.armed = false;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        EditText it = this.first;
        String minValue = it.getText().toString();
        String maxInput = this.second.getText().toString();

        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:

                // The range check runs first, so the Integer.valueOf calls below only run once
                // DialogUtils.isValidRange has accepted both texts; otherwise the key is ignored.
                if (!DialogUtils.isValidRange(this.max, minValue, maxInput)) {
                    break;
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN && !this.armed) {
                    this.armed = true;
                    // Example: first 4 and second 5 gives 5; first 5 and second 5 gives 6, which
                    // passes 5, so the text becomes 1.
                    int next = Integer.valueOf(minValue).intValue() + 1;

                    if (next <= Integer.valueOf(maxInput).intValue()) {
                        it.setText(Integer.toString(next));
                    } else {
                        it.setText("1");
                    }

                }
                else if (event.getAction() == KeyEvent.ACTION_UP) {
                    this.armed = false;
                }
                break;
            default:
                return false; // do nothing.
        }

        // Every path returns false, so the key is never consumed here and other handlers still
        // receive it.
        return false;
    }
}
