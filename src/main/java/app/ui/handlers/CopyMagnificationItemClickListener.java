/*
 * Handles a choice in the fixed-magnification list. It applies the copySettings group 3 value at
 * the current magnificationIndex, then stores the group 4 value at the chosen position as the
 * fixed magnification.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopySettingActivity;

public final class CopyMagnificationItemClickListener implements
		AdapterView.OnItemClickListener {
	public final IJCopySettingActivity activity;
	public final AlertDialog dialog;

	public CopyMagnificationItemClickListener(final IJCopySettingActivity activity,
	                                          final AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		final int magnification = activity.copySettings.selectByIndex(3,
				activity.magnificationIndex);
		activity.copyParams.setCopyMagnification(magnification);

		activity.copyParams.setCopyFixMagnification(activity.copySettings
				.selectByIndex(4, position));
		// The chosen position is kept so the list can show the same choice again later.
		activity.fixedMagnificationIndex = position;
		// Dismiss runs last, so any dismiss handling already sees the updated copyParams.
		dialog.dismiss();
	}
}
