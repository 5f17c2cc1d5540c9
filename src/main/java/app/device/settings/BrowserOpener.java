/*
 * Logs a screen view for the tag, then opens the URL. External URLs go to the in-app browser and
 * fall back to a plain view intent; other URLs go straight to a view intent. If no launch reports
 * success, an alert that the browser can't be opened is shown.
 */
package app.device.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.analytics.AnalyticsLogger;
import app.dialog.InputDialogTag;
import print.ui.DialogUtils;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * ○ URLをブラウザで開き、開けなければエラーダイアログを出す
 * */
public final class BrowserOpener implements Runnable {
    public final LoadingStateBinding owner;
    public final String tag;
    public final boolean external;
    public final String url;

    public BrowserOpener(LoadingStateBinding owner, String tag, boolean external, String url) {
        this.owner = owner;
        this.tag = tag;
        this.external = external;
        this.url = url;
    }

    @Override
    public final void run() {
        final LoadingStateBinding owner = this.owner;
        // Stays false unless a launch reports success, and that decides whether the alert at the
        // end is shown.
        boolean processingRunning = false;
        try {
            AnalyticsLogger.logScreenView(tag);
            if (external) {
                Uri uri = Uri.parse(url);
                FragmentActivity activity = owner.getActivity();
                // With no attached activity nothing is launched and the flag stays false, so the
                // alert still appears.
                if (activity != null) {
                    try {
                        DialogUtils.openInAppBrowser(uri, activity);
                        processingRunning = true;
                    } catch (ActivityNotFoundException e) {
                        CNMLACmnLog.out(e);
                        // Fallback when no activity handles the in-app browser; the flag takes
                        // launchIntent's own boolean result.
                        processingRunning = DialogUtils.launchIntent(null, new Intent(Intent.ACTION_VIEW, uri), activity);
                    }
                }
            } else {
                processingRunning = DialogUtils.launchIntent(null, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), owner.getActivity());
            }
        } catch (ActivityNotFoundException e) {
            // 開けなかった場合は下でエラーダイアログを出す
        }
        if (!processingRunning) {
            owner.showAlertDialog(InputDialogTag.IKKYU_CANT_OPEN_WEB_BROWSER_TAG);
        }
    }
}
