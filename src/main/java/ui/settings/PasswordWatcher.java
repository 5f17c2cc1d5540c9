/*
 * Enables a dialog button while the edited text is empty or parses as an integer from 0 to
 * 9999999; any other input disables it.
 */
package ui.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;

public final class PasswordWatcher implements TextWatcher {
    public final Button button;

    public PasswordWatcher(Button button) {
        this.button = button;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        boolean isEmpty;
        // Null text leaves the button state as it was.
        if (editable == null || editable.toString() == null) {
            return;
        }
        String text = editable.toString();
        int i = -1;
        try {
            // Non-numeric text keeps i at -1 and so disables the button. Leading zeros pass here:
            // "0012" parses to 12 and enables the button, while "12345678" is over the limit and
            // disables it.
            i = Integer.parseInt(editable.toString());
        } catch (NumberFormatException unused) {
        }
        // An empty password or a number of up to seven digits enables the button
        if (CNMLJCmnUtil.isEmpty(text) || (i >= 0 && i <= 9999999)) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }
        this.button.setEnabled(isEmpty);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
