/*
 * Opens the activity's supportUri through its uriHandler. The field is read at click time, so a
 * later change to it takes effect.
 */
package app.ui.handlers;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity;

public final class CopyUrlClickListener implements View.OnClickListener {
	public final IJCopyActivity activity;

	public CopyUrlClickListener(final IJCopyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.uriHandler.open(activity.supportUri);
	}
}
