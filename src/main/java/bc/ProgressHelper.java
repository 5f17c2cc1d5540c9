package bc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * One dialog that shows a running send (state 8) and then its result message (state 3). The
 * dialog is hidden while the screen is paused and shown again on resume.
 */
public class ProgressHelper {
    public final ProgressDialog dialog;
    public int state;
    public DialogInterface.OnDismissListener dismissListener;

    public ProgressHelper(final Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.n7_18_ok),
                (DialogInterface.OnClickListener) null);
    }

    public final void showProgress(final String message, final boolean cancelable) {
        state = 8;
        dialog.setOnDismissListener(dismissListener);
        dialog.setCancelable(cancelable);
        dialog.setMessage(message);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(android.view.View.GONE);
    }

    public final void showMessage(final String message) {
        state = 3;
        dialog.setCancelable(true);
        dialog.setMessage(message);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(android.view.View.VISIBLE);
    }

    public final void close() {
        state = 0;
        dialog.setOnDismissListener(null);
        dialog.dismiss();
    }

    public final void pause() {
        if (dialog.isShowing()) {
            dialog.hide();
        }
    }

    public final void resume() {
        if (state != 0 && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /** Tells listener that the result message was closed, then leaves the helper idle. */
    public static class MessageDismissListener implements DialogInterface.OnDismissListener {
        public final ProgressHelper helper;
        public final DialogInterface.OnDismissListener listener;

        public MessageDismissListener(final ProgressHelper helper, final DialogInterface.OnDismissListener listener) {
            this.helper = helper;
            this.listener = listener;
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            listener.onDismiss(dialog);
            helper.state = 0;
        }
    }
}
