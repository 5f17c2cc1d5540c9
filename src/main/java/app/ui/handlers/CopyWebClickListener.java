/*
 * On click, records a CopyPassWeb history entry for the current printer. It then opens a web page
 * whose URL is the RuiPass template filled with printer and OS details.
 */
package app.ui.handlers;

import android.net.Uri;
import android.view.View;

import app.printer.notify.PrinterSettings;
import app.printer.notify.ServerUrls;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity;

public final class CopyWebClickListener implements View.OnClickListener {
	public final IJCopyActivity activity;

	public CopyWebClickListener(final IJCopyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// イベントを記録
		PrinterSettings settings = activity.logger;
		String key = "CopyPassWeb";
		String val = PrinterSettings.getModelDisplayName(activity.printer);
		settings.addHistory(1, key, val);
		settings.initStorage();

		// 機種情報を付加した URL を開く
		final String modelName = activity.printer.getModelName();
		final String pdrId = activity.printer.getPdrID();
		final String osVersion = ServerUrls.getOsVersion();
		// Only the model name is URL-encoded. The PDR ID and the OS version are inserted as they
		// are returned.
		final String encodedModelName = ServerUrls.encodeUrlParam(modelName);
		// The template gets five arguments in this order: OS version, encoded model name, PDR ID,
		// OS version, encoded model name. String.format ignores any arguments the template does
		// not use.
		String url = String.format(ServerUrls.INSTANCE.getRuiPassUrl(),
				osVersion,
				encodedModelName,
				pdrId,
				osVersion,
				encodedModelName);
		final Uri uri = Uri.parse(url);
		activity.uriHandler.open(uri);
	}
}
