/*
 * Click handler that asks the AboutActivity it holds to show its managed dialog with id 2, each
 * time the view is clicked.
 */
package app.ui.handlers;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AboutActivity;

public final class AboutDialog2ClickListener implements View.OnClickListener {
	public final AboutActivity activity;

	public AboutDialog2ClickListener(final AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.showDialog(2);
	}
}
