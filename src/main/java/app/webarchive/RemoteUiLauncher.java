/*
 * Opens the printer's remote UI inside the app's RemoteUiActivity rather than an external browser.
 * run builds an HTTPS URL from controller.printer's IP address and the stored path, using
 * index.html when the path is null. It passes that URL to the activity as a string extra.
 */
package app.webarchive;

import android.content.Intent;
import android.net.Uri;

import java.util.Objects;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RemoteUiActivity;

/**
 * リモートUI起動リスナー
 * URL文字列を含むIntentを作成し、RemoteUIアクティビティを起動する
 */
public final class RemoteUiLauncher implements Runnable {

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
    public RemoteUiLauncher(RemoteUiController parent, String url) {
        this.controller = parent;
        this.path = url;
    }

    /**
     * リモートUI起動
     */
    @Override
    public void run() {
        final Uri remote;
        final String base;

        if (path != null) {
            // Uses controller.printer, not the selected printer that the browser launchers read,
            // so that field must be set first.
            base = "https://" + controller.printer.getIpAddress() + "/";
            remote = Uri.parse(base + path);
        } else {
            remote = Uri.parse("https://" + controller.printer.getIpAddress() + "/index.html");
        }
        Objects.toString(remote);

        // リモートUI表示用のアクティビティー
        final Intent intent = new Intent(controller.activity, RemoteUiActivity.class);
        // The URL travels as a string under this key, and the receiving activity has to read the
        // same key.
        intent.putExtra("INTENT_KEY_URL_REMOTE_UI", remote.toString());

        // リモートUIアクティビティー表示
        controller.activity.startActivity(intent);
    }
}
