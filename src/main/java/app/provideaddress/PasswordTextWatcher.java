/*
 * Enables a button only while the watched text is non-empty according to CNMLJCmnUtil.isEmpty,
 * checking again after every edit; the other two callbacks do nothing.
 */
package app.provideaddress;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;

public final class PasswordTextWatcher implements TextWatcher {
    public final Button button;

    public PasswordTextWatcher(Button button) {
        this.button = button;
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable s) {
        View view;
        // Does nothing when the Editable or the button is null, so a watcher built with a null
        // button still works without effect.
        if (s != null && (view = button) != null) {
            view.setEnabled(!CNMLJCmnUtil.isEmpty(s.toString()));
        }
    }
}
