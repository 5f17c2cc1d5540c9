/*
 * Dialog button listener that forwards a click to the wrapped TimeSource's noOp(); showYesNoDialog
 * attaches it to the No button.
 */
package app.dialog3;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import timeouts.TimeSource;

public final class NegativeActionListener implements DialogInterface.OnClickListener {

    @NonNull
    public final TimeSource callback;

    public NegativeActionListener(@NonNull TimeSource callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.callback.noOp();
    }
}
