/*
 * Opens the selected printer's web page over HTTPS in an external viewer. The URL comes from the
 * printer's IP address plus the stored path, or index.html when the path is null. An ACTION_VIEW
 * intent is handed to the host activity, and an error dialog appears when no installed app can
 * open it.
 */
package app.webarchive;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.Objects;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import printer.Printer;

/**
 * HTTPS用ブラウザ起動リスナー
 * URL文字列を含むIntentを作成したのち、URLビューアを起動する
 */
public final class HttpsBrowserLauncher implements Runnable {

    /**
     * URL
     */
    public final String path;

    /**
     * ホスト
     */
    public final RemoteUiController controller;

    /**
     * コンストラクタ
     * @param parent ホスト
     * @param url URL
     */
    public HttpsBrowserLauncher(RemoteUiController parent, String url) {
        this.path = url;
        this.controller = parent;
    }

    /**
     * ブラウザ起動
     */
    @Override
    public void run() {
        final Uri remote;
        final String base;
        // Reads the currently selected printer, so a selection must exist before this runnable
        // runs.
        final Printer connectedPrinter = controller.serviceHelper.getSelectedPrinter();

        if (path != null) {
            base = "https://" + connectedPrinter.getIpAddress() + "/";
            remote = Uri.parse(base + path);
        } else {
            remote = Uri.parse("https://" + connectedPrinter.getIpAddress() + "/index.html");
        }
        Objects.toString(remote);

        // URL起動指定
        final Intent remoteIntent = new Intent(Intent.ACTION_VIEW, remote);
        try {
            controller.activity.openIntent(remoteIntent, "LaunchBrowser");
        } catch (ActivityNotFoundException e) {
            // Shown when no activity resolves the intent, instead of letting
            // ActivityNotFoundException escape run.
            PrinterConnectActivity.ErrorDialogFragment dialog = new PrinterConnectActivity.ErrorDialogFragment();
            dialog.show(controller.activity.getSupportFragmentManager(), "dialog");
        }
    }
}
