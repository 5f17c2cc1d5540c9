/*
 * Decides how a link tapped in the notice WebView is opened, sharing the activity, printer, views
 * and link launcher held in its fields with SetupWebViewClient. Until the page has finished
 * loading, the WebView handles the link itself. After that, each link adds a history entry: http
 * and https links go to a browser, and other schemes go to an app that can view or receive them,
 * or else to a store page named by an android parameter in the link.
 */
package app.webarchive;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import printer.Printer;
import app.printer.notify.PrinterSettings;
import app.ui.handlers.NoticeDialogHelper;
import app.ui.handlers.NoticeRunnable;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.NoticeActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NoticeLinkHandler {
    public NoticeActivity activity;
    public boolean loaded;
    public ImageView bannerView;
    public Printer printer;
    public WebView webView;

    public NoticeDialogHelper linkLauncher;

    public static final Object lock = new Object();

    /**
     * Matches an android=value parameter that starts after ?, && or & and ends at the next &&; the
     * lazy group stops at the first closing &&.
     */
    public static final Pattern ANDROID_PARAM_PATTERN = Pattern.compile("(\\?|&&|&)android=(.*?)&&");

    /**
     * Returns true whenever loaded is true, even when the scheme is null or opening fails, so the
     * WebView does not load the link itself; returns false before the page has loaded.
     */
    public static boolean handleUrl(NoticeLinkHandler holder, Uri urlUri, boolean loaded) {
        RuntimeException e;
        if (loaded) {
            PrinterSettings settings = PrinterSettings.getInstance();
            settings.addHistory(1, "ShowTopBanner", PrinterSettings.getModelDisplayName(holder.printer));
            settings.initStorage();
            String scheme = urlUri.getScheme();
            if (scheme != null) {
                if (!scheme.equals("http")
                        && !scheme.equals("https")) {
                    PackageManager pkgMgr = holder.activity.getPackageManager();
                    boolean resolved = false;
                    if (pkgMgr == null) {
                        throw new RuntimeException();
                    }
                    Intent browseIntent = new Intent("android.intent.action.VIEW", urlUri);
                    // A VIEW handler is preferred; a SEND handler is tried only when no activity
                    // resolves the VIEW intent.
                    if (pkgMgr.queryIntentActivities(browseIntent, 65536).size() > 0) {
                        resolved = true;
                    } else {
                        Intent sendIntent = new Intent("android.intent.action.SEND", urlUri);
                        if (pkgMgr.queryIntentActivities(sendIntent, 65536).size() > 0) {
                            resolved = true;
                            browseIntent = sendIntent;
                        }
                    }
                    if (resolved) {
                        try {
                            holder.linkLauncher.getActivity().openIntent(browseIntent, "LaunchOtherAppFromBanner");
                        } catch (ActivityNotFoundException ex) {
                            e = ex;
                        }
                    } else {
                        try {
                            String urlString = String.valueOf(urlUri);
                            Matcher m = ANDROID_PARAM_PATTERN.matcher(urlString);
                            if (m.find()) {
                                String urlParam = m.group(0);
                                // Replace prefix and suffix characters
                                String s1 = urlParam.replaceFirst("(\\?|&&|&)android=", "");
                                String s2 = s1.replaceFirst("&&", "");
                                String marketUrl = "market://details?id=" + s2;
                                holder.linkLauncher.showMarketLinkDialog(Uri.parse(marketUrl));
                            } else {
                                throw new IllegalStateException("android parameter is not found.");
                            }
                        } catch (IllegalStateException ex) {
                            e = ex;
                        }
                    }
                } else {
                    Intent browserIntent = new Intent("android.intent.action.VIEW", urlUri);
                    try {
                        holder.linkLauncher.getActivity().openIntent(browserIntent, "LaunchBrowser");
                    } catch (ActivityNotFoundException ex) {
                        int defaultValue = NoticeActivity.DEFAULT_VALUE;
                        Activity noticeActivity = holder.linkLauncher.getActivity();
                        noticeActivity.runOnUiThread(new NoticeRunnable(noticeActivity, 0));
                    }
                }
            }
            return true;
        }
        return false;
    }
}
