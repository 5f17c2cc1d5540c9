/*
 * Dialog click listener that cancels on any button, so an attached OnCancelListener runs before
 * the dismissal.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class CancelClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
