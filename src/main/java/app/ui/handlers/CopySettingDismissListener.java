/*
 * When the dialog closes, brings copySettings groups 3, 4 and 5 in line with copyParams, then
 * refreshes the summary list.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopySettingActivity;

public final class CopySettingDismissListener implements
		DialogInterface.OnDismissListener {
	public final IJCopySettingActivity activity;

	public CopySettingDismissListener(final IJCopySettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		// 倍率設定に従い、関連する2つの設定も変更する。
		final int selectedMagnification = activity.copyParams.getCopyMagnification();
		// selectByValue returns the index it selected, and that index is stored as
		// magnificationIndex.
		activity.magnificationIndex = activity.copySettings.selectByValue(
				3,
				selectedMagnification);
		// Magnification 1 selects value 1 in group 5, and any other value clears group 5.
		if (selectedMagnification == 1) {
			activity.copySettings.selectByValue(
					5, 1);
		} else {
			activity.copySettings
					.deselectAll(5);
		}
		// Only magnification 2 restores group 4 from the saved fixed magnification. For example, 1
		// clears group 4 and leaves fixedMagnificationIndex unchanged.
		if (selectedMagnification == 2) {
			activity.fixedMagnificationIndex = activity.copySettings
					.selectByValue(4,
							activity.copyParams.getCopyFixMagnification());
		} else {
			activity.copySettings
					.deselectAll(4);
		}
		// This runs last so the summary shows all three groups.
		activity.showSummaryList();
	}
}
