/*
 * Serves two buttons, chosen by action. Action 0 treats the target as a MenuFragment and opens
 * ServerUrls.wdLinkUrl through a view intent. Any other action treats the target as a
 * FunctionItemClickHandler and starts photo selection. A target of the wrong type throws
 * ClassCastException.
 */
package app.printer.select2

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import app.analytics.AnalyticsLogger
import app.print.intent.PrintIntentHelper
import app.printer.ui.FunctionItemClickHandler
import app.printer.notify.PrinterSettings
import app.printer.notify.ServerUrls
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ImageSelectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PhotoSelectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.MenuFragment

class SelectClickListener(private val target: Any, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                run {
                    val fragment = target as MenuFragment
                    val uri = Uri.parse(ServerUrls.wdLinkUrl)
                    val i = Intent(Intent.ACTION_VIEW, uri)
                    fragment.menuActivity.openIntent(i, "LaunchBrowser")
                }
            }
            else -> {
        val handler = target as FunctionItemClickHandler
        // History is recorded with the model display name before storage is initialised.
        PrinterSettings.getModelDisplayName(handler.appServices.getSelectedPrinter()).also { model ->
            PrinterSettings.getInstance().also { settings ->
                settings.addHistory(1, "ShowTopPhotoPrint", model)
                settings.initStorage()
            }
        }
        AnalyticsLogger.logEventWithPrinter("photo_print_button_tap", handler.currentPrinter)
        val activity = handler.activity
        var intent = activity.intent
        // The launching activity's intent goes through PrintIntentHelper.copyIntent, and only its
        // target class is set below.
        intent = PrintIntentHelper.copyIntent(intent)
        // API 34 (UPSIDE_DOWN_CAKE) and later open PhotoSelectActivity; older versions open
        // ImageSelectActivity.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
            intent.setClass(activity, PhotoSelectActivity::class.java)
            activity.startActivity(intent)
        }
        else {
            intent.setClass(activity, ImageSelectActivity::class.java)
            activity.startActivity(intent)
        }
            }
        }
    }
}
