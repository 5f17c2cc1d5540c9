/*
 * Click listener that does nothing, so pressing its button only closes the alert dialog.
 */
package app.printsetting.dialogs;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
