/*
 * Dismiss listener that does nothing itself and hands each dismissal to the next listener in its
 * chain, if there is one; a null next ends the chain.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class DismissChainListener implements DialogInterface.OnDismissListener {
    public final DismissChainListener next;

    public DismissChainListener(DismissChainListener onDismissListener) {
        this.next = onDismissListener;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (DismissChainListener.this.next != null) {
            DismissChainListener.this.next.onDismiss(dialog);
        }
    }
}
