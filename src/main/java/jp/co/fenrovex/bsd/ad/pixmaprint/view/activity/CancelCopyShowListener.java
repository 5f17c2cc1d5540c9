/*
 * When the copy dialog appears, this hides its positive button and replaces the negative button's
 * handling. A tap then cancels the copy thread instead of dismissing the dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class CancelCopyShowListener implements DialogInterface.OnShowListener {
    public final IJCopyActivity activity;

    public CancelCopyShowListener(IJCopyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // -1 is BUTTON_POSITIVE and 8 is View.GONE, so only the cancel button stays visible.
        activity.copyDialog.getButton(-1).setVisibility(8);
        Button button = activity.copyDialog.getButton(-2);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // With no copy thread the tap does nothing, and the button stays enabled.
                if (activity.copyThread != null) {
                    activity.stateText.setText(R.string.str_cancel_ing);
                    // A live thread is asked to stop through its flag. A thread that has already
                    // ended cannot read that flag, so the handler gets message 17 instead.
                    if (activity.copyThread.isAlive()) {
                        activity.copyThread.cancelRequested = true;
                    } else {
                        activity.messageHandler.sendEmptyMessage(17);
                    }
                    // copyState 4 is recorded for both branches, and the button is then disabled.
                    activity.copyState = 4;
                    button.setEnabled(false);
                }
            }
        });
    }
}
