/*
 * Callback that runs one of three actions by mode and always returns Unit: open the
 * clsFailedWgsUrl page from the printer menu, forward an error to PolymorphicDescriptorInit, or
 * open the power-on guide page from the select fragment.
 */
package app.ui.handlers

import app.serialization.PolymorphicDescriptorInit
import android.net.Uri
import app.analytics.AnalyticsLogger
import app.printer.notify.ServerUrls
import app.printer.ui.BrowserLauncher
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class ResultCallbackAction(val target: Any, val mode: Int) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any {
        when (this.mode) {
            0 -> {
                val printerFunctionMenuActivity = this.target as PrinterFunctionMenuActivity
                val uri = Uri.parse(ServerUrls.clsFailedWgsUrl)
                printerFunctionMenuActivity.browserLauncher.launchBrowser(uri)
            }
            // The received value must be a non-null Throwable; anything else makes the cast throw
            // before the target is called.
            1 -> {
                (this.target as PolymorphicDescriptorInit).invoke(value as Throwable)
            }
            else -> {
                val selectFragment = this.target as SelectFragment
                val formatArgs = arrayOf<Any?>(ServerUrls.osVersion)
                AnalyticsLogger.logDialogButtonTap("PrinterPowerOnGuide", "show_web_manual")
                // powerFailedUrl is formatted with the OS version as its only argument, after the
                // dialog tap has been logged.
                val uri = Uri.parse(String.format(ServerUrls.powerFailedUrl, *formatArgs))
                val browserLauncher = BrowserLauncher(selectFragment.mainActivity)
                browserLauncher.launchBrowser(uri)
            }
        }
        return Unit
    }
}
