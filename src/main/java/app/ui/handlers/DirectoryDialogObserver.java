/*
 * For each emitted value, which it ignores, shows a new ExitConfirmDialogFragment made by
 * newInstance(true) under the tag select_directory_dialog.
 */
package app.ui.handlers;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import app.dialog3.ExitConfirmDialogFragment;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ScannerMainActivity;

public final class DirectoryDialogObserver implements Observer {
	public final ScannerMainActivity activity;

	public DirectoryDialogObserver(final ScannerMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged(final Object t) {
		final FragmentManager fragmentManager = activity.getSupportFragmentManager();
		final ExitConfirmDialogFragment dialog = ExitConfirmDialogFragment.newInstance(true);
		// Each emission adds another fragment. Nothing here checks whether one with this tag is
		// already showing.
		dialog.show(fragmentManager, "select_directory_dialog");
	}
}
