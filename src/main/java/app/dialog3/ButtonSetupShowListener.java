/*
 * Once the wait dialog is shown, labels its positive and negative buttons from the owner's pending
 * texts and wires the positive one to record state 3 before dismissing.
 */
package app.dialog3;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public final class ButtonSetupShowListener implements DialogInterface.OnShowListener {
	public final DialogManager owner;

	public ButtonSetupShowListener(DialogManager owner) {
		this.owner = owner;
	}

	@Override
	public void onShow(DialogInterface iface) {
		final DialogManager dm = this.owner;
		Button positive = dm.waitDialog.getButton(-1);
		// A listener set on the Button itself replaces the dialog's own button handling, so the
		// dialog is dismissed explicitly here.
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogManager dm2 = ButtonSetupShowListener.this.owner;
				dm2.dialogState = 3;
				dm2.waitDialog.dismiss();
			}
		});
		positive.setText(dm.pendingTitle);
		Button negative = dm.waitDialog.getButton(-2);
		if (negative != null) {
			// Without a detail text the negative button is hidden instead of keeping its default
			// label.
			if (dm.pendingDetail == null) {
				negative.setVisibility(View.GONE);
			} else {
				negative.setText(dm.pendingDetail);
			}
		}
	}
}
