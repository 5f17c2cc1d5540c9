/*
 * Observer whose type decides how target is cast and what is done. Type 0 calls the search
 * presenter's onSelectPaper(-1). Any other type shows a new BindingDialogFragment under
 * dialog_contents_downloading.
 */
package app.ui.handlers;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import ui.dialog.BindingDialogFragment;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;

public final class DownloadObserver implements Observer {
	public final int type;
	public final Object target;

	public DownloadObserver(final Object target, final int type) {
		this.type = type;
		this.target = target;
	}

	@Override
	public void onChanged(final Object t) {
		switch (type) {
			case 0:
				final SearchPrinterActivity activity = (SearchPrinterActivity) target;
				activity.presenter.onSelectPaper(-1);
				break;
			default:
				final SmartGettingStartFragment fragment = (SmartGettingStartFragment) target;
				// The parent fragment manager is used because DownloadDoneObserver searches that
				// same manager by tag to dismiss the dialog.
				final FragmentManager fm = fragment.getParentFragmentManager();
				final BindingDialogFragment dialog = new BindingDialogFragment();
				dialog.show(fm, "dialog_contents_downloading");
				break;
		}
	}
}
