/*
 * Click handler that asks the AboutActivity it holds to show its managed dialog with id 3, each
 * time the view is clicked.
 */
package app.ui.handlers;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AboutActivity;

public final class AboutDialog3ClickListener implements View.OnClickListener {
	public final AboutActivity activity;

	public AboutDialog3ClickListener(final AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.showDialog(3);
	}
}
