/*
 * Click listener that picks one of four actions by mode, casting target to the type that action
 * needs: store the agreement checkbox state, start printer maintenance after a connection check,
 * post a chatbot signal, or open the online FAQ for the current printer. The clicked view is never
 * read.
 */
package app.ui.handlers

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import app.analytics.AnalyticsLogger
import app.compose.util.ComposeUtil
import app.dialog.AlertDialogBuilder
import app.media.PrinterNameUtil
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.notify.PrinterSettings
import app.printer.notify.ServerUrls
import app.printer.ui.FunctionItemClickHandler
import app.viewmodel2.ChatbotSignals
import com.google.firebase.messaging.MaintenanceMenuAction
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

class MenuClickDispatcher(val target: Any, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (this.mode) {
            0 -> {
                val abpActivity = this.target as AbpActivity
                val abpViewModel = abpActivity.mViewModel
                val checked = abpActivity.mBinding.checkOne.isChecked
                // The checkbox value is written first so that updateAllAgreed sees the new state
                // when it recomputes the combined agreement.
                abpViewModel.eulaAgreed.value = checked
                abpViewModel.updateAllAgreed()
            }
            1 -> {
                val printerFunctionMenuActivity = this.target as PrinterFunctionMenuActivity
                val printer = printerFunctionMenuActivity.mPrinter
                // Runs only for a PrinterDevice whose connection type is not 2, or that is not
                // connected right now; any other printer object, or a type-2 printer that is
                // already connected, makes the click do nothing.
                if (printer is PrinterDevice && (printer.connectionType != 2 || !printerFunctionMenuActivity.isConnected())) {
                    printerFunctionMenuActivity.checkConnectionAndRun(printerFunctionMenuActivity.mPrinter as PrinterDevice, MaintenanceMenuAction(printerFunctionMenuActivity), 4, false, true)
                }
            }
            // Posts null as a bare event on signal46, so observers react to the emission itself
            // rather than to a value.
            2 -> {
                (this.target as ChatbotSignals).signal46.postValue(null)
            }
            else -> {
                val functionItemClickHandler = this.target as FunctionItemClickHandler
                val baseActivity = functionItemClickHandler.activity
                val printerSettings = PrinterSettings.getInstance()
                val printer = functionItemClickHandler.currentPrinter
                // The usage status and the faq_button_tap event are both recorded before the URL
                // is built.
                ComposeUtil.submitWithStatus(printer, printerSettings, "ShowMoreWebManual", 1)
                AnalyticsLogger.logEventWithPrinter("faq_button_tap", printer)
                val osVersion = ServerUrls.osVersion
                val printerName = if (printer != null) PrinterNameUtil.getPrinterName(printer) else null
                val url: String
                // Unknown parts of the FAQ address are filled with "Unknown"
                if (printer is PrinterDevice) {
                    // faqUrl gets seven arguments in this order: OS version, name, printer id, OS
                    // version, name, OS version, name. A PrinterDeviceInfo fills only the id slot
                    // with Unknown. Null or any other printer type fills every name and id slot
                    // with Unknown.
                    url = String.format(ServerUrls.faqUrl, osVersion, printerName, printer.pdrID, osVersion, printerName, osVersion, printerName)
                } else if (printer is PrinterDeviceInfo) {
                    url = String.format(ServerUrls.faqUrl, osVersion, printerName, "Unknown", osVersion, printerName, osVersion, printerName)
                } else {
                    url = String.format(ServerUrls.faqUrl, osVersion, "Unknown", "Unknown", osVersion, "Unknown", osVersion, "Unknown")
                }
                val browserIntent = Intent("android.intent.action.VIEW", Uri.parse(url))
                try {
                    baseActivity.openIntent(browserIntent, "LaunchBrowser")
                } catch (e: ActivityNotFoundException) {
                    // With no activity for the VIEW intent, an alert with an OK button is shown
                    // instead of the browser.
                    AlertDialogBuilder(baseActivity).setMessage(R.string.ml_err_853_message).setPositiveButton(R.string.acl_name_ok, null).show()
                }
            }
        }
    }
}
