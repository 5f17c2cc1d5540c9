/*
 * Dialog button listener that forwards a click to the wrapped TimeSource's unsupported();
 * showYesNoDialog attaches it to Yes, with NegativeActionListener on No.
 */
package app.dialog3;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import timeouts.TimeSource;

public final class PositiveActionListener implements DialogInterface.OnClickListener {

    @NonNull
    public final TimeSource callback;

    public PositiveActionListener(@NonNull TimeSource callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.callback.unsupported();
    }
}
