/*
 * List handler that opens the scan settings through ScannerMainActivity.openScanSettings. It
 * ignores the clicked row, position and id, so every row behaves the same.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ScannerMainActivity;

public final class ScannerItemClickListener implements AdapterView.OnItemClickListener {
	public final ScannerMainActivity activity;

	public ScannerItemClickListener(final ScannerMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
	                        final int position, final long id) {
		ScannerMainActivity.openScanSettings(activity);
	}
}
