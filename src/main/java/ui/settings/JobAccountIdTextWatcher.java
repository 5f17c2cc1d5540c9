/*
 * Enables a dialog's confirm button while the edited text is empty or CNMLJCmnUtil.isMatch accepts
 * it against the character ranges given below, checking again after every edit.
 */
package ui.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;

public final class JobAccountIdTextWatcher implements TextWatcher {

    public final Button button;

    public JobAccountIdTextWatcher(Button button) {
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

        // For a null editable the button keeps its current state.
        if (s == null || s.toString() == null) {
            return;
        }

        String string = s.toString();

        // Input alphabet and number
        boolean enabled = CNMLJCmnUtil.isEmpty(string)
                || CNMLJCmnUtil.isMatch(string, "a-zA-Z0-9");
        button.setEnabled(enabled);
    }
}
