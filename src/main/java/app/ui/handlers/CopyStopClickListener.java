/*
 * Click handler that passes every click to the activity's stopCopy and keeps no state of its own.
 */
package app.ui.handlers;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity;

public final class CopyStopClickListener implements View.OnClickListener {
	public final IJCopyActivity activity;

	public CopyStopClickListener(final IJCopyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.stopCopy();
	}
}
