/*
 * Observer whose type decides how target is cast and what is done; the emitted value is ignored.
 * Type 0 clears the search activity's connection-failed state and opens the failure help URL from
 * ServerUrls in a browser. Any other type closes the dialog_contents_url_accessing dialog in the
 * fragment's parent manager.
 */
package app.ui.handlers;

import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.printer.notify.ServerUrls;
import ui.dialog.TextBindingDialogFragment;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;

public final class ContentsUrlObserver implements Observer {
	public final int type;
	public final Object target;

	public ContentsUrlObserver(final Object target, final int type) {
		this.type = type;
		this.target = target;
	}

	@Override
	public void onChanged(final Object t) {
		switch (type) {
			case 0:
				final SearchPrinterActivity activity = (SearchPrinterActivity) target;
				activity.setConnectionFailed(false);

				final Uri uri = Uri.parse(ServerUrls.INSTANCE.getClsFailedWgsUrl());
				activity.getUriHandler().launchBrowser(uri);
				break;
			default:
				final SmartGettingStartFragment fragment = (SmartGettingStartFragment) target;
				final Fragment dialog = fragment.getParentFragmentManager()
						.findFragmentByTag("dialog_contents_url_accessing");
				// findFragmentByTag returns null when no such dialog exists. instanceof is false
				// for null, so a missing dialog is simply skipped.
				if (dialog instanceof TextBindingDialogFragment) {
					((TextBindingDialogFragment) dialog).dismiss();
				}
				break;
		}
	}
}
