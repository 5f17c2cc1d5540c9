/*
 * Opens one of two fixed privacy policy pages in an ACTION_VIEW intent. The page is chosen by
 * whether ServerUrls reports a China locale, and the intent goes through the activity's
 * openIntentWithOptions.
 */
package app.ui.handlers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.printer.notify.ServerUrls;
import app.printer.ui.OptionFlags;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AboutActivity;

/**
 * 地域に応じたプライバシーポリシーのページを開くリスナー。
 */
public final class PrivacyPolicyClickListener implements View.OnClickListener {
	public final AboutActivity activity;

	public PrivacyPolicyClickListener(final AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		final Uri uri = Uri.parse(ServerUrls.isChinaLocale()
				? "https://www.vendor-cn.example/about/secrecy/index.html"
				: "https://myid.vendor.example#policy");
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Two flags are set on a new OptionFlags and passed with the LaunchBrowser label. How they
		// are used is up to openIntentWithOptions.
		final OptionFlags o = new OptionFlags();
		o.sortByDate = true;
		o.autoScan = true;
		activity.openIntentWithOptions(intent, o, "LaunchBrowser");
	}
}
