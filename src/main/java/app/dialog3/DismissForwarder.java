/*
 * Wraps an OnDismissListener and passes each dismissal through to it, doing nothing when the
 * wrapped listener is null, as setDismissListener relies on.
 */
package app.dialog3;

public final class DismissForwarder implements android.content.DialogInterface.OnDismissListener {
    private final android.content.DialogInterface.OnDismissListener listener;

    public DismissForwarder(android.content.DialogInterface.OnDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onDismiss(android.content.DialogInterface dialog) {
        if (this.listener != null) {
            this.listener.onDismiss(dialog);
        }
    }
}
