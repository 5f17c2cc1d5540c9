/*
 * Each time the dialog is shown, its positive button is shown only when the copy magnification is
 * 1 and hidden otherwise.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopySettingActivity;

public final class CopySettingShowListener implements
		DialogInterface.OnShowListener {
	public final IJCopySettingActivity activity;
	public final AlertDialog dialog;

	public CopySettingShowListener(final IJCopySettingActivity activity,
	                               final AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onShow(final DialogInterface arg0) {
		final int selectedMagnification = activity.copyParams.getCopyMagnification();
		// The button is looked up here, in onShow, because AlertDialog gives out its buttons only
		// after the dialog has been created.
		final Button defaultbutton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (selectedMagnification == 1) {
			defaultbutton.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden button takes up no space.
			defaultbutton.setVisibility(View.GONE);
		}
	}
}
