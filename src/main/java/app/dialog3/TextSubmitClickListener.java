/*
 * Dialog button listener that reads the wrapped EditText's current text when clicked and then
 * dismisses the dialog.
 */
package app.dialog3;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.annotation.NonNull;

public final class TextSubmitClickListener implements DialogInterface.OnClickListener {

    @NonNull
    public final EditText input;

    public TextSubmitClickListener(@NonNull EditText input) {
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The text is read before dismissal, while the dialog's view is still attached.
        String value = this.input.getText().toString();
        dialogInterface.dismiss();
    }
}
