/*
 * Enables or disables a dialog button as the user edits text. After each change, empty text leaves
 * the button enabled. Any other text enables it only when CNMLJCmnUtil.isMatch accepts it against
 * the printable-ASCII range U+0020 to U+007E.
 */
package ui.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;

public final class AsciiInputWatcher implements TextWatcher {

    public final Button button;

    public AsciiInputWatcher(Button button) {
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

        // Starts true, so clearing the field re-enables the button without calling isMatch.
        boolean isMath = true;
        String str = s.toString();
        if (str != null && str.length() > 0) {
            // ascii character check
            isMath = CNMLJCmnUtil.isMatch(str, "\\u0020-\\u007E");
        }
        button.setEnabled(isMath);
    }

}
