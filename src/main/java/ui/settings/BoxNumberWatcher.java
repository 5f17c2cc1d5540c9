/*
 * Keeps a dialog button enabled only while the edited text is a whole number from 0 to 99 written
 * without leading zeros. It checks after each edit and ignores the before and on-change callbacks.
 */
package ui.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

public final class BoxNumberWatcher implements TextWatcher {
    public final Button button;

    public BoxNumberWatcher(Button button) {
        this.button = button;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        boolean enabled;
        int i = -1;
        try {
            int parsed = Integer.parseInt(editable.toString());
            // Numbers with leading zeros are rejected, except "0" itself
            if ("0".equals(editable.toString()) || !editable.toString().startsWith("0")) {
                i = parsed;
            }
        } catch (NumberFormatException unused) {
        }
        // A failed parse or a rejected form leaves i at -1, which disables the button; e.g. "42"
        // enables it, while "07", "100", "-3" and "" disable it.
        if (i < 0 || i >= 100) {
            enabled = false;
        } else {
            enabled = true;
        }
        this.button.setEnabled(enabled);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
