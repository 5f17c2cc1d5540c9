/*
 * Once the conversion progress dialog is shown, this takes over its negative button. A tap then
 * requests cancellation of LocalFileConverterActivity's conversion instead of the dialog's default
 * dismiss.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class CancelConvertShowListener implements DialogInterface.OnShowListener {
    public final LocalFileConverterActivity activity;

    public CancelConvertShowListener(LocalFileConverterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // getButton returns null until the dialog is shown, which is why the listener is attached
        // in onShow. The value -2 is DialogInterface.BUTTON_NEGATIVE.
        activity.progressDialog.getButton(-2).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // cancelled is set even without a dialog, but the renderer's flag is set only when the
                // dialog exists.
                activity.cancelled = true;
                ProgressDialog dialog = activity.progressDialog;
                if (dialog != null) {
                    if (activity.renderer != null) activity.renderer.cancelled = true;
                    // The message switches to the cancelling string and the button is disabled, so
                    // further taps do nothing while the conversion winds down.
                    dialog.setMessage(activity.getString(R.string.str_cancel_ing));
                    activity.progressDialog.getButton(-2).setEnabled(false);
                }
            }
        });
    }
}
