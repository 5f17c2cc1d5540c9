/*
 * Observer whose type decides how target is cast and what is done. Type 0 has the search presenter
 * handle a re-setup from the guide, then starts automatic setup. Any other type closes the
 * dialog_contents_downloading dialog that DownloadObserver shows.
 */
package app.ui.handlers;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import ui.dialog.BindingDialogFragment;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;

public final class DownloadDoneObserver implements Observer {
	public final int type;
	public final Object target;

	public DownloadDoneObserver(final Object target, final int type) {
		this.type = type;
		this.target = target;
	}

	@Override
	public void onChanged(final Object t) {
		switch (type) {
			case 0:
				final SearchPrinterActivity activity = (SearchPrinterActivity) target;
				activity.presenter.onResetupFromGuide();
				activity.startAutoSetup();
				break;
			default:
				final SmartGettingStartFragment fragment = (SmartGettingStartFragment) target;
				final Fragment dialog = fragment.getParentFragmentManager()
						.findFragmentByTag("dialog_contents_downloading");
				// A missing dialog gives null, which fails the instanceof test, so nothing is
				// dismissed.
				if (dialog instanceof BindingDialogFragment) {
					((BindingDialogFragment) dialog).dismiss();
				}
				break;
		}
	}
}
