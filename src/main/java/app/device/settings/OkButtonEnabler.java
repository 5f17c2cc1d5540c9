/*
 * Text watcher that enables the given OK button while the edited text is non-empty and disables it
 * once the text is empty; only afterTextChanged acts, and the other two callbacks do nothing.
 */
package app.device.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

public final class OkButtonEnabler implements TextWatcher {

    public final Button okButton;

    public OkButtonEnabler(Button ok) {

        this.okButton = ok;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean enable = !s.toString().isEmpty();
        okButton.setEnabled(enable);

    }
}
