/*
 * Calls noOp on the TimeSource if present, then cancels rather than dismisses the dialog so its
 * cancel listener fires.
 */
package app.dialog3;

import android.content.DialogInterface;

import timeouts.TimeSource;

public final class FirstCallbackCancelListener implements DialogInterface.OnClickListener {
    public final TimeSource callback;

    public FirstCallbackCancelListener(TimeSource callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        TimeSource c = this.callback;
        if (c != null) c.noOp();
        d.cancel();
    }
}
