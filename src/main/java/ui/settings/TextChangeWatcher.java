/*
 * Keeps a dialog's OK button enabled only while the user name input is non-empty; for any other
 * tag it changes nothing.
 */
package ui.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

public final class TextChangeWatcher implements TextWatcher
{
    private final Button button;
    private final String tag;

    public TextChangeWatcher( Button button, String tag)
    {
        this.tag = tag;
        this.button = button;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Only the user name input needs a value before OK can be pressed.
        if (this.tag.equals("JOB_EXEC_USERNAME_TAG"))
        {
            // Runs after every edit, including the prefill done in onShown, so clearing the field
            // disables OK and typing one character enables it again.
            boolean enabled = !s.toString().isEmpty();
            this.button.setEnabled(enabled);
        }
    }
}
