/*
 * Opens the selected printer's web page over plain HTTP in an external viewer. run builds the URL
 * from the printer's IP address and the stored path and wraps it in an ACTION_VIEW intent. The
 * host activity launches it, and an error dialog is shown if no app can handle it.
 */
package app.webarchive;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.Objects;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import printer.Printer;

/**
 * HTTPブラウザ起動リスナー
 * URL文字列を含むIntentを作成し、URLビューアを起動する
 */
public final class HttpBrowserLauncher implements Runnable {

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
    public HttpBrowserLauncher(RemoteUiController parent, String url) {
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
        // A printer must already be selected, because its IP address is read immediately below.
        final Printer connectedPrinter = controller.serviceHelper.getSelectedPrinter();

        if (path != null) {
            base = "http://" + connectedPrinter.getIpAddress() + "/";
            remote = Uri.parse(base + path);
        } else {
            remote = Uri.parse("http://" + connectedPrinter.getIpAddress() + "/index.html");
        }
        Objects.toString(remote);

        // URL起動指定
        final Intent favoriteIntent = new Intent(Intent.ACTION_VIEW, remote);
        try {
            // The "LaunchBrowser" tag is passed along with the intent to the host activity's
            // openIntent.
            controller.activity.openIntent(favoriteIntent, "LaunchBrowser");
        } catch (ActivityNotFoundException e) {
            // エラーダイアログ生成
            PrinterConnectActivity.ErrorDialogFragment dialog = new PrinterConnectActivity.ErrorDialogFragment();
            // エラーダイアログ表示
            dialog.show(controller.activity.getSupportFragmentManager(), "dialog");
        }
    }
}
