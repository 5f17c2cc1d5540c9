/*
 * Click handler that opens the scan settings through the static
 * ScannerMainActivity.openScanSettings. ScannerItemClickListener does the same for list rows.
 */
package app.ui.handlers;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ScannerMainActivity;

public final class ScannerDirectoryClickListener implements View.OnClickListener {
	public final ScannerMainActivity activity;

	public ScannerDirectoryClickListener(final ScannerMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		ScannerMainActivity.openScanSettings(activity);
	}
}
