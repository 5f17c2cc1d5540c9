/*
 * Button handler that calls noOp on the TimeSource when one is present, then dismisses the dialog
 * even if the callback is null.
 */
package app.dialog3;

import android.content.DialogInterface;

import timeouts.TimeSource;

public final class ConfirmCallbackClickListener implements DialogInterface.OnClickListener {
    public final TimeSource callback;

    public ConfirmCallbackClickListener(TimeSource callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        TimeSource c = this.callback;
        if (c != null) c.noOp();
        d.dismiss();
    }
}
