/*
 * Confirm button handler that marks the owning DialogFactory's flag true and then runs the
 * SingleActionCallback if one was supplied.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class ConfirmOnClickListener implements DialogInterface.OnClickListener {
    public final DialogFactory owner;
    public final DialogFactory.SingleActionCallback callback;

    public ConfirmOnClickListener(DialogFactory owner, DialogFactory.SingleActionCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Setting the flag first keeps it true even when the callback is null.
        this.owner.flag = true;
        DialogFactory.SingleActionCallback cb = this.callback;
        if (cb != null) {
            cb.onAction();
        }
    }
}
