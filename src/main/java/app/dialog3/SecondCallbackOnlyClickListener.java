/*
 * Calls unsupported on the TimeSource when present and does not dismiss or cancel the dialog
 * itself.
 */
package app.dialog3;

import android.content.DialogInterface;

import timeouts.TimeSource;

public final class SecondCallbackOnlyClickListener implements DialogInterface.OnClickListener {
    public final TimeSource callback;

    public SecondCallbackOnlyClickListener(TimeSource callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        TimeSource c = this.callback;
        if (c != null) c.unsupported();
    }
}
