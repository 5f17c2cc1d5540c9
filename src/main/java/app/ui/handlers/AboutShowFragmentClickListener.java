/*
 * On click, closes the activity's tagged dialog and then shows a new SelfSignedCertDialog under
 * the tag tag_dialog.
 */
package app.ui.handlers;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AboutActivity;

public final class AboutShowFragmentClickListener implements View.OnClickListener {
	public final AboutActivity activity;

	public AboutShowFragmentClickListener(final AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// This runs before show, so the earlier tagged dialog is gone before the new one is added.
		activity.dismissTagDialog();
		final AboutActivity.SelfSignedCertDialog selfCert = new AboutActivity.SelfSignedCertDialog();
		try {
			selfCert.show(activity.getSupportFragmentManager(), "tag_dialog");
		} catch (IllegalStateException ignored) {
			// 状態保存後は表示できないため無視する。
		}
	}
}
