/*
 * Button handler that calls unsupported on the TimeSource when one is present, then dismisses the
 * dialog even if the callback is null.
 */
package app.dialog3;

import android.content.DialogInterface;

import timeouts.TimeSource;

public final class DenyCallbackClickListener implements DialogInterface.OnClickListener {
    public final TimeSource callback;

    public DenyCallbackClickListener(TimeSource callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        TimeSource c = this.callback;
        if (c != null) c.unsupported();
        d.dismiss();
    }
}
