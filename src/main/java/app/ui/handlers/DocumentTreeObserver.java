/*
 * Turns a Boolean into a system folder-picker request limited to local content. It uses request
 * code 4 for true and 5 for false, so the result can be told apart.
 */
package app.ui.handlers;

import android.content.Intent;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ScannerMainActivity;

public final class DocumentTreeObserver implements Observer {
	public final ScannerMainActivity activity;

	public DocumentTreeObserver(final ScannerMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged(final Object t) {
		final Boolean flag = (Boolean) t;
		// Unboxing throws NullPointerException if a null value is emitted.
		final int requestCode = flag ? 4 : 5;
		final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		activity.startActivityForResult(intent, requestCode);
	}
}
