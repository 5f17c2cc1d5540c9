/*
 * Enables a dialog's confirm button only while the edited text is a whole number from 1 to 99
 * without a leading zero, checking again after every change.
 */
package ui.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

public final class CopiesTextWatcher implements TextWatcher {
    public final Button button;

    public CopiesTextWatcher(Button button) {
        this.button = button;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    @Override
    public void afterTextChanged(Editable s) {
        int number;
        try {
            number = Integer.parseInt(s.toString());
            // A leading zero rejects input that would otherwise pass: "05" parses to 5 but is
            // turned into -1, so the button is disabled; empty or non-numeric text takes the catch
            // branch and is disabled too.
            if (s.toString().startsWith("0")) {
                number = -1;
            }
        } catch (NumberFormatException e) {
            number = -1;
        }

        // Number of copies print: 1 to 99
        boolean enabled = 0 < number && number < 100;
        button.setEnabled(enabled);
    }
}
