/*
 * Runs when its dialog appears and closes the activity's shared AlertDialogHelper, so the helper
 * and the new dialog are not on screen together.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AboutActivity;

/**
 * ダイアログ表示時に進捗ダイアログを閉じるリスナー。
 */
public final class AboutDialogShowListener implements DialogInterface.OnShowListener {
	public final AboutActivity activity;

	public AboutDialogShowListener(final AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShow(final DialogInterface arg0) {
		// The null check covers a helper that was never created, and isShowing skips one that is
		// already closed.
		if (activity.alertDialogHelper != null &&
				activity.alertDialogHelper.isShowing()) {
			activity.alertDialogHelper.dismiss();
		}
	}
}
