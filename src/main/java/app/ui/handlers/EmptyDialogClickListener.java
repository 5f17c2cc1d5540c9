package app.ui.handlers;

import android.content.DialogInterface;

/**
 * For dialog buttons that need a listener but no action.
 */
public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Nothing to do; the dialog only closes.
    }
}
