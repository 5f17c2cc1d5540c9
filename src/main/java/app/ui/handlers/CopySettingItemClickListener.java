/*
 * Any list item, whatever its position, opens IJCopySettingActivity with an intent built from the
 * current one, and waits for a result.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.print.intent.PrintIntentHelper;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopySettingActivity;

public final class CopySettingItemClickListener implements AdapterView.OnItemClickListener {
	public final IJCopyActivity activity;

	public CopySettingItemClickListener(final IJCopyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		Intent intent = PrintIntentHelper.copyIntent(activity.getIntent());
		intent.setClass(activity, IJCopySettingActivity.class);
		// Request code 1 tells this result apart from others when it comes back in the activity's
		// onActivityResult.
		activity.startActivityForResult(intent, 1);
	}
}
