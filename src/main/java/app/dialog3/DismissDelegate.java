/*
 * Passes a dialog dismiss event on to another OnDismissListener given at construction, and ignores
 * the event when that listener is null.
 */
package app.dialog3;

import android.content.DialogInterface;

public final
class DismissDelegate implements DialogInterface.OnDismissListener {
    final private DialogInterface.OnDismissListener delegate;

    public DismissDelegate(DialogInterface.OnDismissListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (this.delegate != null) {
            this.delegate.onDismiss(dialog);
        }
    }
}
