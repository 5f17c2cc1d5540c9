package ui;

import android.net.Uri;

import androidx.annotation.NonNull;

import app.printer.ui.BrowserLauncher;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;

/**
 * Opens the pages that a screen links to in the browser.
 */
public final class ActivityNavigator {
    public final PrinterConnectActivity activity;

    public ActivityNavigator(PrinterConnectActivity activity) {
        this.activity = activity;
    }

    public void open(@NonNull Uri uri) {
        new BrowserLauncher(activity).launchBrowser(uri);
    }
}
