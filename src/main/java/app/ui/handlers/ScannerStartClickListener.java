/*
 * Forwards each click to the activity's onClickStart and passes the clicked view along unchanged.
 */
package app.ui.handlers;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ScannerMainActivity;

public final class ScannerStartClickListener implements View.OnClickListener {
	public final ScannerMainActivity activity;

	public ScannerStartClickListener(final ScannerMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.onClickStart(v);
	}
}
