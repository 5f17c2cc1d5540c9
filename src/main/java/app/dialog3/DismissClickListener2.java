/*
 * Button handler that dismisses the dialog without cancelling it, so cancel listeners do not run.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class DismissClickListener2 implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
