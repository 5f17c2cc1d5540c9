/*
 * Dismiss listener that forwards a dialog's dismissal to an optional DismissCallback and does
 * nothing when none was given; createDismissDialog attaches it, so the callback runs however the
 * dialog closes.
 */
package app.dialog3;

import android.content.DialogInterface;

import androidx.annotation.Nullable;

public final class DismissCallbackListener implements DialogInterface.OnDismissListener {

    @Nullable
    public final DialogUtils.DismissCallback callback;

    public DismissCallbackListener(@Nullable DialogUtils.DismissCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        DialogUtils.DismissCallback dismissCallback = this.callback;
        if (dismissCallback != null) {
            dismissCallback.onDismissed();
        }
    }
}
