package app.printer.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import app.analytics.AnalyticsLogger
import app.printer.notify.ServerUrls
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

/**
 * Browser launcher for opening URLs in Custom Tabs or an external browser.
 *
 * Features:
 * - Custom Tabs in Chrome
 * - Fallback to external browser
 * - Analytics event logging
 * - Error handling with user-facing error dialogs
 *
 * @param toolbarActivity The PrinterConnectActivity that owns this launcher
 */
class BrowserLauncher(
    val toolbarActivity: PrinterConnectActivity
) {

    /**
     * Launches a URL in Chrome Custom Tabs.
     *
     * Throws [ActivityNotFoundException] if Chrome cannot handle the URL.
     *
     * @param uri The URI to open
     */
    fun launchCustomTab(uri: Uri) {
        // The URL bar hides on scroll, the page title is shown, sharing is on, close sits at the
        // start, and bookmark and download buttons are enabled.
        val builder = CustomTabsIntent.Builder()
            .setUrlBarHidingEnabled(true)
            .setShowTitle(true)
            .setShareState(CustomTabsIntent.SHARE_STATE_ON)
            .setCloseButtonPosition(CustomTabsIntent.CLOSE_BUTTON_POSITION_START)
            .setBookmarksButtonEnabled(true)
            .setDownloadButtonEnabled(true)

        val colorSchemeParams = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(ContextCompat.getColor(toolbarActivity, R.color.home_background))
            .build()

        val customTabsIntent = builder
            .setDefaultColorSchemeParams(colorSchemeParams)
            .build()

        // Set referrer
        val referrerUri = "android-app://${ServerUrls.getPackageName()}".toUri()
        customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER, referrerUri)

        // Open in Chrome
        customTabsIntent.intent.setPackage("com.android.chrome")

        // With the package fixed to Chrome, a device without Chrome throws
        // ActivityNotFoundException here. Every caller catches it and falls back to a plain
        // ACTION_VIEW intent.
        customTabsIntent.launchUrl(toolbarActivity, uri)
    }

    /**
     * Launches the browser with a URI, preferring Custom Tabs.
     *
     * @param url The URI to open
     * @return `true` if browser launched successfully, `false` otherwise
     */
    fun launchBrowser(url: Uri): Boolean {
        // This tries a Custom Tab, then any browser through openIntent, then shows an error
        // dialog. It returns false only when both launches fail. The "LaunchBrowser" screen view
        // is logged directly only on the Custom Tab path; the fallback passes the name to
        // openIntent.
        return try {
            launchCustomTab(url)
            AnalyticsLogger.logScreenView("LaunchBrowser")
            true
        } catch (e: ActivityNotFoundException) {
            // Fall back to external browser
            try {
                toolbarActivity.openIntent(
                    Intent(Intent.ACTION_VIEW, url),
                    "LaunchBrowser",
                )
                true
            } catch (e2: ActivityNotFoundException) {
                PrinterConnectActivity.ErrorDialogFragment().show(
                    toolbarActivity.supportFragmentManager,
                    "dialog"
                )
                false
            }
        }
    }

    /**
     * Launches a URL in Chrome Custom Tabs with an optional query.
     *
     * Appends [addQuery] to the URL if it is not empty.
     *
     * @param url The base URL to open
     * @param analyticsEventName Event name for analytics logging
     * @param addQuery Query string to append to the URL
     */
    fun openUrlWithQuery(url: String, analyticsEventName: String?, addQuery: String) {
        try {
            if (addQuery.isNotEmpty()) {
                // addQuery is appended verbatim with no separator, so the caller must supply "?"
                // or "&". For example, "…/page" plus "?id=3" gives "…/page?id=3".
                val uri = "$url$addQuery".toUri()
                launchCustomTab(uri)
            } else {
                val uri = url.toUri()
                launchCustomTab(uri)
            }

            // Log analytics event
            AnalyticsLogger.logScreenView("LaunchBrowser")
        } catch (e: ActivityNotFoundException) {
            // Fall back to external browser if no browser available
            try {
                toolbarActivity.openIntent(
                    Intent(Intent.ACTION_VIEW, "$url$addQuery".toUri()),
                    analyticsEventName,
                )
            } catch (e2: ActivityNotFoundException) {
                // No browser available
                PrinterConnectActivity.ErrorDialogFragment().show(
                    toolbarActivity.supportFragmentManager,
                    "dialog"
                )
            }
        }
    }

    /**
     * Opens the membership service page in Custom Tabs.
     *
     * Convenience method that handles Custom Tabs launch with proper error handling.
     *
     * @param url The membership service URI
     */
    fun openMembershipPage(url: Uri) {
        // This uses the same Custom Tab, external browser, error dialog chain as launchBrowser,
        // but logs "MembershipServicePage" and passes "LaunchIkkyu" on fallback.
        try {
            launchCustomTab(url)
            AnalyticsLogger.logScreenView("MembershipServicePage")
        } catch (e: ActivityNotFoundException) {
            // Fall back to external browser
            try {
                toolbarActivity.openIntent(
                    Intent(Intent.ACTION_VIEW, url),
                    "LaunchIkkyu"
                )
            } catch (e2: ActivityNotFoundException) {
                PrinterConnectActivity.ErrorDialogFragment().show(
                    toolbarActivity.supportFragmentManager,
                    "dialog"
                )
            }
        }
    }
}
