/*
 * Handles one click in one of three ways chosen by fragment, casting outer to the matching type. 0
 * shows the about screen's dialog and runs a launch check, 1 opens the printer manual, and any
 * other value posts to ChatbotSignals. An outer of the wrong type throws ClassCastException.
 */
package app.ui.handlers

import android.content.Intent
import android.view.View

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AboutActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import app.printer.notify.PrinterSettings
import app.dialog3.DialogRunnable
import app.analytics.AnalyticsLogger
import app.printer.ui.OptionFlags
import app.compose.util.ComposeUtil
import app.viewmodel2.ChatbotSignals
import app.webarchive.CheckAbpLaunchLambda

class ClickAction(private val outer: Any, private val fragment: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment == 0) {
            val activity = outer as AboutActivity
            // DialogRunnable is queued only when no fragment is tagged "dialog", so repeated taps
            // do not stack dialogs.
            if (activity.supportFragmentManager.findFragmentByTag("dialog") == null) {
                activity.runOnUiThread(DialogRunnable(activity, 0))
            }
            // The check runs in lifecycleScope, so it is cancelled if the activity is destroyed
            // first.
            activity.lifecycleScope.launch {
                CheckAbpLaunchLambda(activity, "DATA_SENDING_SETTINGS_BUTTON_IN_ABOUT_APP").run()
            }
            return
        }
        if (fragment == 1) {
            // printer manual button of PrinterFunctionMenuActivity
            val activity = outer as PrinterFunctionMenuActivity
            val settings = PrinterSettings.getInstance()
            val app = activity.mPrinter
            // The status submit and the analytics event happen before the URL check, so both are
            // recorded even when there is no manual URL.
            ComposeUtil.submitWithStatus(app, settings, "ShowPrinterSettingGuide", 1)
            val app2 = activity.mPrinter
            AnalyticsLogger.logEventWithPrinter("printer_manual_tap", app2)
            val manualUrl = activity.webManualUri
            if (manualUrl != null) {
                val intent = Intent("android.intent.action.VIEW", manualUrl)
                val options = OptionFlags()
                options.sortByDate = true
                options.autoScan = true
                activity.openIntentWithOptions(intent, options, "LaunchBrowser")
            }
            return
        }
        val signals = outer as ChatbotSignals
        signals.signal30.postValue(null)
    }
}
