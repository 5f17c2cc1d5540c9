/*
 * Drives opening a printer's remote UI. start loads the stored apparatus, keeps it only if it is
 * the printer type, and asks the activity to connect and resolve its address. The callback then
 * fills urlPath and wifiUrlPath and either shows a confirmation dialog whose open button calls
 * openRemoteUi, or runs RemoteUiChecker and opens directly. openRemoteUi starts a RemoteUiLoader
 * when a Wi-Fi URL exists; otherwise it calls loadUrl, which posts one of three load runnables to
 * the main thread. State set by start is read later by the callback, the dialog and openRemoteUi,
 * so start or startWithoutCallback must run first.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.model;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.MyDialogFragment;

import datahub.DataHub;
import launcher.BrowserLauncher;
import remoteui.BrowserLoadRunnable;
import remoteui.ExternalLoadRunnable;
import remoteui.StatusUpdateRunnable;
import remoteui.WebLoadRunnable;
import app.dialog.AlertDialogBuilder;
import check.RemoteUiChecker;
import apparatus.ApparatusInfo;
import guide.GuideUrls;
import printer.ApparatusRepository;
import printer.CanonPrinter;
import config.AppConstants;

/**
 * リモートUI を表示するまでのナビゲータークラスです。
 */
public class RemoteUiNavigator {

    /**
     * ActivityからFragmentを呼び出すためのインスタンスです。
     */
    public ToolbarActivity         activity = null;
    /**
     * リモートUI 機能が実行されるプリンタです。
     */
    public CanonPrinter         remoteUiSupport = null;
    /**
     * UI Threadに処理をポストするハンドラー
     */
    @NonNull
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * リモートUI の表示対象を選択する値。
     */
    public int targetType;
    /**
     * リモートUI のURL。
     */
    public String urlPath;
    /**
     * Wi-Fi 接続用のリモートUI のURL。
     */
    public String wifiUrlPath;
    /**
     * リモートUI 表示用のローダー。
     */
    public RemoteUiLoader loader;
    /**
     * リモートUI 起動時に使用するデータ。
     */
    public DataHub pendingCallback;
    /**
     * Without a printer it returns silently, so nothing opens.
     */
    public static void openRemoteUi(RemoteUiNavigator navigator) {
        if (navigator.remoteUiSupport == null) {
            int logLevel = AppConstants.LOG_LEVEL;
            return;
        }
        // A non-null Wi-Fi URL selects the loader path. The loader is kept on the navigator so
        // updateStatus can reach its status later.
        boolean doShowRemoteUi = (navigator.wifiUrlPath != null);
        if (doShowRemoteUi) {
            navigator.loader = new RemoteUiLoader(navigator.remoteUiSupport, navigator.activity.getApplicationContext(), new StatusCallback(navigator), 0, navigator.pendingCallback);
            navigator.loader.start();
        } else {
            // Passing false here means this path never posts ExternalLoadRunnable; it uses the web
            // view or the browser.
            navigator.loadUrl(navigator.urlPath, false);
        }
    }

    /**
     * リモートUI 起動のメイン関数です。
     *
     * @param userId Main Activity
     * @param type リモートUI の表示対象を選択する値
     */
    @UiThread
    public void start(ToolbarActivity userId, int type, @NonNull DataHub pendingCallback) {
        this.activity = userId;
        targetType = type;
        CanonPrinter printer;
        {
            // The apparatus is read fresh from the repository each time. Anything other than the
            // printer type ends the call before any field but activity and targetType is set.
            ApparatusInfo info = new ApparatusRepository(userId).load();
            if (!(info instanceof CanonPrinter)) {
                int logLevel = AppConstants.LOG_LEVEL;
                return;
            }
            printer = (CanonPrinter)info;
        }
        this.remoteUiSupport = printer;
        this.pendingCallback = pendingCallback;
        // The originally loaded printer is captured for the failure dialog, because
        // remoteUiSupport may be replaced by the resolved apparatus.
        final CanonPrinter theApparatus = printer;
        ToolbarActivity.IpResolveCallback callback = new ToolbarActivity.IpResolveCallback() {
            @Override
            public void onIpResolved(ApparatusInfo apparatus) {
                if(apparatus instanceof CanonPrinter){
                    // The resolved apparatus replaces the loaded one, so later URL lookups use the
                    // resolved printer.
                    remoteUiSupport = (CanonPrinter) apparatus;
                } else {
                    RemoteUiNavigator.this.activity.showCannotCommDialog(theApparatus);
                    return;
                }
                // When the guide value is not 2, opening is deferred to the dialog's open button.
                // urlPath and wifiUrlPath are set here first, so the button uses this printer's URLs.
                if (remoteUiSupport.getRemoteCertificationGuide() != 2) {
                    // Type 9 uses the fixed page "index.html" instead of asking the printer; the
                    // Wi-Fi URL is always taken from the printer.
                    if (type == 9) {
                        urlPath = "index.html";
                    } else {
                        urlPath = remoteUiSupport.getRemoteUiUrlParts(targetType);
                    }
                    wifiUrlPath = remoteUiSupport.getRemoteUiUrlPartsByWiFi(targetType);
                    RemoteUiNavigator.RemoteUiConfirmationDialog fm = new RemoteUiNavigator.RemoteUiConfirmationDialog();
                    fm.navigator = RemoteUiNavigator.this;
                    fm.show(activity.getSupportFragmentManager(), "TAG_DIALOG_GUIDE_REMOTEUI_FRAGMENT");
                } else {
                    if (type == 9) {
                        urlPath = "index.html";
                    } else {
                        urlPath = remoteUiSupport.getRemoteUiUrlParts(targetType);
                    }
                    wifiUrlPath = remoteUiSupport.getRemoteUiUrlPartsByWiFi(targetType);
                    // Example: type 9 with a null Wi-Fi URL opens at once, skipping
                    // RemoteUiChecker, and openRemoteUi then calls loadUrl("index.html", false).
                    // Every other case goes through the checker first.
                    boolean doShowRemoteUi = type== 9;
                    if (!(wifiUrlPath != null)&&doShowRemoteUi) {
                        RemoteUiNavigator.openRemoteUi(RemoteUiNavigator.this);
                        return;
                    }
                    // When the checker returns true, nothing more is done here and the remote UI
                    // is not opened by this call.
                    if (RemoteUiChecker.check(remoteUiSupport, activity, RemoteUiNavigator.this.pendingCallback)) {
                        return;
                    }
                    RemoteUiNavigator.openRemoteUi(RemoteUiNavigator.this);
                }
            }
        };
        // The callback runs only after the activity's connection thread resolves the printer.
        this.activity.startWifiConnectThread(printer,callback);
    }
    /**
     * Reconnects without setting urlPath, wifiUrlPath, targetType or pendingCallback, so
     * openRemoteUi uses whatever an earlier start left, or nulls. The resolved apparatus is only
     * type-checked and does not replace remoteUiSupport.
     */
    @UiThread
    public void startWithoutCallback(ToolbarActivity userId) {
        this.activity = userId;
        CanonPrinter printer;
        {
            ApparatusInfo info = new ApparatusRepository(userId).load();
            if (info instanceof CanonPrinter) {
                printer = (CanonPrinter)info;
            } else {
                int logLevel = AppConstants.LOG_LEVEL;
                return;
            }
        }
        this.remoteUiSupport = printer;
        final CanonPrinter theApparatus = printer;
        ToolbarActivity.IpResolveCallback callback = new ToolbarActivity.IpResolveCallback() {
            @Override
            public void onIpResolved(ApparatusInfo apparatus) {
                if (apparatus instanceof CanonPrinter){
                    RemoteUiNavigator.openRemoteUi(RemoteUiNavigator.this);
                } else {
                    RemoteUiNavigator.this.activity.showCannotCommDialog(theApparatus);
                }
            }
        };
        this.activity.startWifiConnectThread(printer,callback);
    }
    /**
     * 指定のURLでリモートUI を表示する。
     *
     * @param urlPath リモートUIの遷移先URL
     */
    public final void loadUrl(String urlPath, boolean b) {

        // Web view support takes priority over the flag b, which only chooses between the external
        // and browser runnables when the web view cannot be used.
        boolean doAddressBar = remoteUiSupport.getShowableWebviewSupport();
        if (doAddressBar) {
            mainHandler.post(new WebLoadRunnable(RemoteUiNavigator.this, urlPath));
        } else if (b) {
            mainHandler.post(new ExternalLoadRunnable(RemoteUiNavigator.this,urlPath));
        } else {
            mainHandler.post(new BrowserLoadRunnable(RemoteUiNavigator.this,urlPath));
        }
    }

    public static void updateStatus(RemoteUiNavigator navigator, int distinctOption) {
        // The status runnable is posted whether or not a loader exists.
        navigator.mainHandler.post(new StatusUpdateRunnable(navigator));
        // The field is copied to a local first, so the same loader is checked for null, locked and
        // updated even if the field changes meanwhile.
        final RemoteUiLoader realLoader = navigator.loader;
        if (realLoader!= null) {
            synchronized (realLoader) {
                RemoteUiLoader.Status status = realLoader.status;
                if (status != null) {
                    status.option = distinctOption;
                    status.update();
                }
            }
        }
    }
    /**
     * start sets navigator before showing the dialog. A dialog recreated by the framework has a
     * null navigator, so its buttons do nothing.
     */
    public static class RemoteUiConfirmationDialog extends MyDialogFragment {
        public RemoteUiNavigator navigator;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirmation_remoteui, null);

            TextView guideBtn = v.findViewById(R.id.btnGuide);
            guideBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (navigator == null) {
                        return;
                    }
                    if (navigator.remoteUiSupport != null) {
                        Uri url = GuideUrls.getGuideUri(navigator.remoteUiSupport.getModelName(), navigator.remoteUiSupport.getPdrID());
                        if (url != null) {
                            Intent i = new Intent(Intent.ACTION_VIEW, url);
                            try {
                                // If no app can open the guide page, a browser-not-found dialog is
                                // shown in its place.
                                navigator.activity.launchIntentSafely(i, new BrowserLauncher(), "LaunchBrowser");
                            } catch (ActivityNotFoundException e) {
                                ToolbarActivity.WebBrowserNotFoundDialogFragment fm = new ToolbarActivity.WebBrowserNotFoundDialogFragment();
                                fm.show(navigator.activity.getSupportFragmentManager(), "dialog");
                            }
                        }

                    }
                    // The dialog is dismissed whether or not a guide URL was found.
                    dismiss();
                }
            });

            builder.setPositiveButton(R.string.n54_8_remoteui_open, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (navigator ==null) return;
                    // This opens the remote UI with the urlPath and wifiUrlPath that the IP
                    // callback set before showing this dialog.
                    navigator.openRemoteUi(navigator);
                }
            });
            // Cancel has no action of its own, so the remote UI is not opened.
            builder.setNegativeButton(R.string.n6_3_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setView(v);
            return builder.create();
        }
    }
}
