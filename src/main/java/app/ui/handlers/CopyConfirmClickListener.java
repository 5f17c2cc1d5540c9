/*
 * Dialog button handler that resets the copy activity's state through the static
 * IJCopyActivity.resetCopyState. It does the same for any button and ignores the button index.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity;

public final class CopyConfirmClickListener implements DialogInterface.OnClickListener {
	public final IJCopyActivity activity;

	public CopyConfirmClickListener(final IJCopyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		IJCopyActivity.resetCopyState(activity);
	}
}
