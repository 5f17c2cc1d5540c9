/*
 * Enables a dialog's confirm button while the edited text is empty or parses as an integer from 0
 * to 9999999, checking again after every edit.
 */
package ui.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;

public final class PasswordTextWatcher implements TextWatcher {

    public final Button button;

    public PasswordTextWatcher(Button button) {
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

        if (s == null || s.toString() == null) {
            return;
        }

        String string = s.toString();

        int number;
        try {
            // Leading zeros pass: "0000123" parses to 123. Text that is not a number or overflows
            // int, such as "12345678901", becomes -1 and disables the button.
            number = Integer.parseInt(s.toString());
        } catch (NumberFormatException e) {
            number = -1;
        }

        boolean enabled = CNMLJCmnUtil.isEmpty(string) || (0 <= number && number <= 9999999);
        button.setEnabled(enabled);
    }
}
