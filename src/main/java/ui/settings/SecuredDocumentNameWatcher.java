/*
 * Turns a dialog button on or off after every edit, depending on whether the edited text is
 * non-empty; the before and on-change callbacks are left empty.
 */
package ui.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

public final class SecuredDocumentNameWatcher implements TextWatcher {
    public final Button button;

    public SecuredDocumentNameWatcher(Button button) {
        this.button = button;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Text made only of spaces is not empty here, so it enables the button.
        this.button.setEnabled(!editable.toString().isEmpty());
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
