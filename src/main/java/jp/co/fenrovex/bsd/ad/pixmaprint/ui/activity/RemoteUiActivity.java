/*
 * Shows a printer's web-based remote UI inside a WebView, with the first load held back until the
 * user consents to the printer's self-signed certificate. onCreate derives HTTP and HTTPS base
 * URLs from the authority of the intent's URL. The WebViewClient uses those bases to proceed past
 * SSL errors only for the printer's HTTPS origin, and through handleExternalUrl to keep printer
 * pages in the WebView while sending other links to an external browser. Every dialog shares one
 * fragment tag, so each show is preceded by dismissDialogFragment to close whichever dialog is
 * currently up. The error dialogs finish the activity when confirmed.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

import pc.FileChooserChromeClient;
import la.InkStatusSource;
import la.ScreenTracker;
import ld.PrinterDevice;
import ld.PrinterInfoLoader;
import uc.ActivityLaunchHelper;
import app.dialogbase.BaseDialogFragment;
import app.dialog.AlertDialogBuilder;
import bb.AnalyticsTracker;

@SuppressLint("SetJavaScriptEnabled")
public class RemoteUiActivity extends BaseActivity
{
	/**
	 * The single tag used for every dialog in this activity; dismissDialogFragment looks the
	 * current dialog up by it, so a new tag would leave older dialogs open.
	 */
	private static final String DIALOG_TAG = "dialog";

	/**
	 * リモートUIのURL
	 */
	public String remoteUiUrl;

	/**
	 * WebView
	 */
	public WebView webView;

	/**
	 * WebViewの表示を遅延させるためのView
	 */
	public View loadingView;

	/**
	 * プリンタ側の自己証明書の取扱いへの同意ストア.
	 */
	public InkStatusSource consentStore;

	/**
	 * プリンタ側のHTTP用Base URL
	 */
	public String httpBaseUrl;

	/**
	 * プリンタ側のHTTPS用Base URL
	 */
	public String httpsBaseUrl;

	/**
	 * ファイルChooserコールバック
	 */
	public ValueCallback<Uri[]> filePathCallback;

	//onCreate()メソッド
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_ui);

		// Created before the consent check below and before any page can load, because
		// onReceivedSslError and the confirm dialog both read or write it.
		consentStore = new InkStatusSource(
				MyApplication.getAppContext());
		ImageView imageView = this.findViewById(R.id.remote_ui_close_button);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//リモートUIのURLを引数から取得
        Intent intent = getIntent();
        remoteUiUrl = intent.getStringExtra(
				"INTENT_KEY_URL_REMOTE_UI");

		String host = Uri.parse(remoteUiUrl).getAuthority();
		httpBaseUrl = String.format("http://%s/", host);
		httpsBaseUrl = String.format("https://%s/", host);

		// Shown only after a main-frame error, to keep the failed page hidden behind it.
		loadingView = this.findViewById(R.id.hideWebView);
		//WebViewの設定
		webView = (WebView)findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDomStorageEnabled(true);
		// webViewClient is a field initializer, so it already exists when onCreate runs.
		webView.setWebViewClient(webViewClient);
		webView.setHorizontalScrollbarOverlay(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebChromeClient(new FileChooserChromeClient(this));
		// With stored consent the page loads at once behind the progress dialog; otherwise nothing
		// loads until the user presses agree in the confirm dialog.
		if(consentStore.isSelfSignedCertificateAgreed())
		{
			//取り扱いに同意している場合
			//通信中ダイアログの表示
			//URLのロード
			dismissDialogFragment();
			DialogFragment dialog = new CommunicatingDialogFragment();
			try
			{
				// show throws IllegalStateException once the activity state has been saved; the
				// dialog is then skipped rather than crashing.
				dialog.show(getSupportFragmentManager(), DIALOG_TAG);
			}catch (IllegalStateException ignore){}
			webView.loadUrl(remoteUiUrl);
		}
		else
		{
			//自己証明書の同意確認ダイアログの表示
			dismissDialogFragment();
			DialogFragment dialog = new SelfSignedCertificateConfirmDialogFragment();
			try
			{
				dialog.show(getSupportFragmentManager(), DIALOG_TAG);
			}catch (IllegalStateException ignore){}
		}
    }

	//onResume()メソッド
	@Override
	public void onResume()
	{
		super.onResume();

		{
			// The same screen name is reported to both trackers on every resume, not just on first
			// creation.
			ScreenTracker.trackScreen("RemoteUiWebView");
			AnalyticsTracker.sendScreenName("RemoteUiWebView");
		}
	}

	//onBackPressed()メソッド
	@Override
	public void onBackPressed()
	{
		// Back walks the WebView's page history first and leaves the activity only when there is
		// nothing to go back to.
		if (webView.canGoBack())
		{
			webView.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * WebViewClient
	 */
	public final WebViewClient webViewClient = new WebViewClient()
	{
		/**
		 * メインフレームでエラーが発生したかの判定用フラグ.
		 * 互換性のためAPILevelによらず使用.
		 */
		private boolean mainFrameError;
		//チェーンの信頼性判定エラー
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			// Without stored consent the SSL error goes unanswered here, so the page never shows
			// and the user stays on the dialogs.
			if(consentStore.isSelfSignedCertificateAgreed())
			{
				String errorUrl = error.getUrl();
				if (errorUrl != null && errorUrl.startsWith(httpsBaseUrl))
				{
					//接続する
					handler.proceed();
				}
				else
				{
					//プリンタ以外のホストには接続しない
					handler.cancel();
				}
			}
			else
			{
				//接続しない(実際にはユーザが次の画面に遷移できない）
			}
		}

		// Request-based overload for newer platforms; the String overload below covers older ones.
		// Both return the same decision, and true stops the WebView from loading the URL itself.
		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request)
		{
			final String url = String.valueOf(request.getUrl());
			return handleExternalUrl(RemoteUiActivity.this, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return handleExternalUrl(RemoteUiActivity.this, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			// The page stays invisible while it loads, and the progress dialog is the only
			// feedback until onPageFinished.
			webView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.GONE);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// メインフレームでエラーが発生している場合は、リモートUIの表示は行わない。
			if (mainFrameError == true)
			{
				// The WebView stays invisible and the covering view is shown, so an error page is
				// never revealed; the error dialog shown from onReceivedError remains open.
				loadingView.setVisibility(View.VISIBLE);
				return;
			}

			// Normal completion closes the progress dialog and only then reveals the WebView.
			dismissDialogFragment();
			loadingView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.requestFocus(View.FOCUS_DOWN);
		}

		// Errors on subresources such as images or scripts are ignored; only a main-frame failure
		// sets the flag and replaces the dialog.
		@TargetApi(24)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			// メインフレームの場合、エラーの種類に関係なく Activity を閉じる。
			if (request.isForMainFrame())
			{
				// メインフレームでエラーが発生してることを保持する
				mainFrameError = true;

				dismissDialogFragment();
				DialogFragment dialog = new CannotCommunicatePrintDialogFragment();
				try
				{
					dialog.show(getSupportFragmentManager(), DIALOG_TAG);
				}catch (IllegalStateException ignore){}
			}
		}

		/**
		 * メインフレームでエラーが発生した時に呼び出される
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// No frame check here, since this legacy callback reports main-frame failures; it sets
			// the same flag so onPageFinished keeps the page hidden.
			mainFrameError = true;
			// メインフレームの場合、エラーの種類に関係なく Activity は常に閉じる。
			dismissDialogFragment();
			DialogFragment dialog = new CannotCommunicatePrintDialogFragment();
			try
			{
				dialog.show(getSupportFragmentManager(), DIALOG_TAG);
			}catch (IllegalStateException ignore){}
		}
	};

	//表示中のDialogFragmentを閉じる
	public final void dismissDialogFragment()
	{
		// dismissAllowingStateLoss lets this run from WebView callbacks even after the activity
		// state has been saved.
		Fragment fragment =
				getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
		if (fragment instanceof DialogFragment)
		{
			((DialogFragment)fragment).dismissAllowingStateLoss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
	{
		// Only request code 1 belongs to the file chooser; other results and a missing pending
		// callback fall through to the base class.
		if (requestCode != 1)
		{
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		if (filePathCallback == null)
		{
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		// Only a single Uri is returned; a cancel or empty result delivers null so the page's file
		// input is released.
		if (resultCode == RESULT_OK && data != null)
		{
			// Ok
			filePathCallback.onReceiveValue(new Uri[]{data.getData()});
		}
		else
		{
			// Cancel
			filePathCallback.onReceiveValue(null);
		}

		// Cleared after one delivery so a later result cannot reach a stale callback.
		filePathCallback = null;
	}

	/**
	 * 自己証明書の解説ダイアログ表示Fragment
	 */
	public static class SelfSignedCertificateInfoDialogFragment extends BaseDialogFragment
	{
		/**
		 * Explains the self-signed certificate; its link opens the printer's help page in a
		 * browser, and OK returns to the confirm dialog.
		 */
		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View dialogView = (View)inflater.inflate(
					R.layout.dialog_about_self_signed_certificate, null);

			TextView howToSecureCommunication =
					(TextView)dialogView.findViewById(R.id.how_to_secure_communication);
			howToSecureCommunication.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(getActivity() != null)
					{
						RemoteUiActivity activity = (RemoteUiActivity)getActivity();
						//プリンタのリモートUIの解説ページを外部ブラウザで開く
						PrinterDevice printer = (PrinterDevice)new PrinterInfoLoader(activity).getCurrentPrinter();
						String remoteUiUrlParts = printer.getRemoteUiUrlParts(7);
						Uri uri = Uri.parse(String.format("http://%s/", printer.getIpAddress()) + remoteUiUrlParts);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try
						{
							activity.launchActivity(intent, new ActivityLaunchHelper(), "LaunchBrowser");
						} catch (ActivityNotFoundException e)
						{
							// With no browser available the info dialog is replaced by one whose
							// OK finishes the activity.
							activity.dismissDialogFragment();
							DialogFragment fragment = new CannotOpenBrowserDialogFragment();
							try
							{
								fragment.show(activity.getSupportFragmentManager(), DIALOG_TAG);
							}catch (IllegalStateException ignore){}
						}
					}
				}
			});
			// OK leads back to the confirm dialog instead of loading anything, so consent is still
			// required.
			builder.setTitle(R.string.n39_1_self_signed_certificate_risk_title)
					.setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							if(getActivity() != null)
							{
								RemoteUiActivity activity = (RemoteUiActivity)getActivity();
								activity.dismissDialogFragment();
								DialogFragment fragment = new SelfSignedCertificateConfirmDialogFragment();
								try
								{
									fragment.show(activity.getSupportFragmentManager(), DIALOG_TAG);
								}catch (IllegalStateException ignore){}
							}
						}
					}).setView(dialogView);
			return builder.create();
		}
	}

	/**
	 * 自己証明書の確認ダイアログ表示Fragment
	 */
	public static class SelfSignedCertificateConfirmDialogFragment extends BaseDialogFragment
	{
		/**
		 * Agree stores consent, shows progress and loads the remote UI; disagree finishes the
		 * activity. The text link swaps in the info dialog.
		 */
		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View dialogView = (View)inflater.inflate(
					R.layout.dialog_confirmation_self_signed_certificate, null);
			TextView aboutSelfSignedCertificate =
					(TextView)dialogView.findViewById(R.id.about_self_signed_certificate);
			aboutSelfSignedCertificate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(getActivity() != null)
					{
						RemoteUiActivity activity = (RemoteUiActivity)getActivity();
						activity.dismissDialogFragment();
						DialogFragment fragment = new SelfSignedCertificateInfoDialogFragment();
						try
						{
							fragment.show(activity.getSupportFragmentManager(), DIALOG_TAG);
						}catch (IllegalStateException ignore){}
					}
				}
			});
			builder.setTitle(R.string.n38_1_remote_ui_connection_title)
					.setPositiveButton(R.string.n1_4_agree_2019, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							if(getActivity() != null)
							{
								RemoteUiActivity activity = (RemoteUiActivity)getActivity();
								// Consent is saved before loadUrl so onReceivedSslError will
								// proceed for the printer's certificate on this first load.
								activity.consentStore.setSelfSignedCertificateAgreed(true);
								activity.dismissDialogFragment();
								DialogFragment fragment = new CommunicatingDialogFragment();
								try
								{
									fragment.show(activity.getSupportFragmentManager(), DIALOG_TAG);
								}catch (IllegalStateException ignore){}
								activity.webView.loadUrl(activity.remoteUiUrl);
							}
						}
					}).setNegativeButton(R.string.n1_5_do_not_agree_2019, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					if(getActivity() != null)
					{
						getActivity().finish();
					}
				}
			}).setView(dialogView);
			return builder.create();
		}
	}

	/**
	 * プリンタ通信中表示ダイアログ表示Fragment
	 */
	public static class CommunicatingDialogFragment extends BaseDialogFragment
	{
		/**
		 * Stays up until onPageFinished or an error dialog replaces it; its cancel button finishes
		 * the activity.
		 */
		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.n150_25_ble_communicate_with_printer));
			progressDialog.setIndeterminate(false);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getActivity().getString(R.string.n6_3_cancel),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							getActivity().finish();
						}
					});
			return progressDialog;
		}
	}
	
	/**
	 * ブラウザが開けない時に表示するダイアログ表示Fragment
	 */
	public static class CannotOpenBrowserDialogFragment extends BaseDialogFragment
	{
		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// Terminal dialog: OK finishes the activity.
			Dialog dialog = new AlertDialogBuilder(getActivity())
					.setMessage(R.string.n22_21_msg_cant_open_web_browser)
					.setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							if (getActivity() != null)
							{
								getActivity().finish();
							}
						}
					})
					.create();
			return dialog;
		}
	}

	/**
	 * 印刷通信不可時に表示するダイアログ表示Fragment
	 */
	public static class CannotCommunicatePrintDialogFragment extends BaseDialogFragment
	{
		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// Shown for main-frame load failures; OK finishes the activity, since the remote UI
			// cannot be displayed.
			Dialog dialog = new AlertDialogBuilder(getActivity())
					.setMessage(R.string.n17_5_msg_cant_comm_print)
					.setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							if (getActivity() != null)
							{
								getActivity().finish();
							}
						}
					})
					.create();
			return dialog;
		}
	}

	/**
	 * 外部url処理.
	 */
	public static boolean handleExternalUrl(
			final RemoteUiActivity activity,
			final String url
	)
	{
		Uri    uri  = Uri.parse(url);
		String path = uri.getPath();

		boolean isHandle = false;

		// The prefix test runs first, so path is read only for URLs under a printer base, where
		// the URI is hierarchical and has a path.
		if (( url.startsWith(activity.httpBaseUrl) || url.startsWith(activity.httpsBaseUrl) )
		&& ( !path.endsWith(".bin") && !path.endsWith(".der") && !path.endsWith("temp.html") ))
		{
			// プリンタのページはWebView内で表示する
		}
		else
		{
			isHandle = true;

			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try
			{
				//外部ブラウザに切り替え
				activity.launchActivity(intent, new ActivityLaunchHelper(), "LaunchBrowser");
			} catch (final ActivityNotFoundException e)            //そんなAppActivityが無いとき
			{
				// Returns true even when no browser exists, so the WebView does not try to load
				// the external URL; the user gets a dialog whose OK finishes the activity.
				activity.dismissDialogFragment();
				final DialogFragment dialog = new CannotOpenBrowserDialogFragment();

				try
				{
					dialog.show(activity.getSupportFragmentManager(), DIALOG_TAG);
				} catch (IllegalStateException ignore)
				{
				}
			}
		}
		return isHandle;
	}
}
