/*
 * Button handler that cancels the dialog, so its cancel listener runs.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class CancelPlainClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface d, int w) {
        d.cancel();
    }
}
