/*
 * Wraps another dismiss listener and forwards each dismissal to it, skipping the call when the
 * wrapped listener is null, so a null gives a listener that ignores dismissals.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class DismissDelegate2 implements DialogInterface.OnDismissListener {
    public final DialogInterface.OnDismissListener delegate;

    public DismissDelegate2(DialogInterface.OnDismissListener onDismissListener) {
        this.delegate = onDismissListener;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (this.delegate != null) {
            this.delegate.onDismiss(dialog);
        }
    }
}
