/*
 * On click, builds an OK-only dialog around a WebView and loads HTML text into it. The mode picks
 * the title. For modes 4 and 5 it also picks which text to read from the CPISCloudServiceEula
 * preferences and which screen view to log. The WebView gets an AboutPageClient that holds both
 * the activity and the dialog.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.analytics.AnalyticsLogger;
import app.dialog.AlertDialogBuilder;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AboutActivity;

/**
 * mode に応じて保存済みの HTML をダイアログに表示するリスナー。
 */
public final class EulaDialogClickListener implements View.OnClickListener {
	public final AboutActivity activity;
	public final int mode;

	public EulaDialogClickListener(final AboutActivity activity, final int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public void onClick(final View v) {
		final SharedPreferences prefs = activity.getSharedPreferences("CPISCloudServiceEula",
				Context.MODE_PRIVATE);
		final String title;
		// The HTML starts empty, so any mode other than 4 or 5 loads a blank page. A missing
		// stored key also gives the empty default.
		String htmldata = "";
		switch (mode) {
		case 4:
			title = activity.getString(R.string.eula_dialog_click_listener_link);
			AnalyticsLogger.logScreenView("CloudUseAgreement");
			htmldata = prefs.getString("CloudSeviceEula", "");
			break;
		case 5:
			AnalyticsLogger.logScreenView("CloudPrivacyPolicy");
			title = activity.getString(R.string.eula_dialog_click_listener_title_5bb);
			htmldata = prefs.getString("CloudSevicePP", "");
			break;
		default:
			title = activity.getString(R.string.eula_dialog_click_listener_title);
			break;
		}

		final LayoutInflater inflater =
				(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.dialog_eula_dialog_click_listener, null);
		// ダイアログを生成
		final AlertDialog dialog = new AlertDialogBuilder(activity)
			.setTitle(title)
			.setPositiveButton(R.string.dialog_ok, null)
			.setView(view)
			.create();
		// Setting the view again with zero spacing removes the dialog's default padding around the
		// content.
		dialog.setView(view, 0, 0, 0, 0);

		final WebView webView = view.findViewById(R.id.web_view);
		// Initial scale 90, overview mode and a large default font work together to set how the
		// page fits the dialog.
		webView.setInitialScale(90);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setOnTouchListener(new ConfigSender());
		webView.setWebViewClient(new AboutPageClient(activity, dialog));

		final WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultFontSize(48);
		webSettings.setLoadWithOverviewMode(true);
		// With a null base URL, the HTML is treated as text/html in UTF-8, and relative links
		// resolve against about:blank.
		webView.loadDataWithBaseURL(null, htmldata, "text/html", "UTF-8", null);
	}

}
