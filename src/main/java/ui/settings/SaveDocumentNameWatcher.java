/*
 * Enables a dialog button exactly when the edited text is non-empty, checking again after every
 * edit; the other two watcher callbacks do nothing.
 */
package ui.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

public final class SaveDocumentNameWatcher implements TextWatcher {
    public final Button button;

    public SaveDocumentNameWatcher(Button button) {
        this.button = button;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Text made only of spaces counts as non-empty and enables the button.
        this.button.setEnabled(!editable.toString().isEmpty());
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
