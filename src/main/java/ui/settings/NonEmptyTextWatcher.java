/*
 * Enables a dialog button only while the watched text is non-empty, rechecking after every edit;
 * the other two callbacks do nothing.
 */
package ui.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

public final class NonEmptyTextWatcher implements TextWatcher {

    public final Button button;

    public NonEmptyTextWatcher(Button button) {
        this.button = button;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing.
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing.
    }

    @Override
    public final void afterTextChanged(Editable s) {

        // Stays false for empty text, so clearing the field disables the button.
        boolean isMath = false;
        String str = s.toString();
        if (str != null && str.length() > 0) {
            isMath = true;
        }
        button.setEnabled(isMath);
    }
}
