/*
 * Button handler that cancels the clicked dialog, so its cancel listener runs.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
