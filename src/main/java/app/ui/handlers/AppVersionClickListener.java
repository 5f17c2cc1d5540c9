/*
 * On click, opens AppVersionActivity using an intent built from the about screen's own intent, so
 * the data that intent carries goes along with it.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import app.print.intent.PrintIntentHelper;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AboutActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppVersionActivity;

public final class AppVersionClickListener implements View.OnClickListener {
	public final AboutActivity activity;

	public AppVersionClickListener(final AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		Intent intent;
		intent = PrintIntentHelper.copyIntent(activity.getIntent());
		// setClass points the intent at AppVersionActivity and keeps the rest of its contents.
		intent.setClass(activity, AppVersionActivity.class);
		activity.startActivity(intent);
	}
}
