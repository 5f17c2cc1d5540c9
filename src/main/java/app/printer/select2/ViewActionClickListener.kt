/*
 * Click handler with two behaviours. For the printer select fragment, Wi-Fi is required: without
 * it, a ShowPSelect action is recorded and the fragment's dialog is shown. With Wi-Fi, the host
 * activity's intent is copied, retargeted to SearchPrinterActivity with the trimming flag as
 * autoCrop, and passed through UnsupportedFunctionDialogFragment. For the function item handler,
 * the current printer must be an IjCsPrinterExtension; the copy tap is recorded and logged, and a
 * RemoteCopyAction goes through the same dialog fragment.
 */
package app.printer.select2

import android.content.Intent
import android.view.View
import androidx.work.impl.utils.RemoteCopyAction
import app.analytics.AnalyticsLogger
import app.compose.util.ComposeUtil
import app.dialog3.UnsupportedFunctionDialogFragment
import app.net.NetworkUtils
import app.print.intent.PrintIntentHelper
import app.printer.notify.PrinterSettings
import app.printer.ui.FunctionItemClickHandler
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.PrinterSelectFragment
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

/**
 * Click listener for PrinterSelectFragment (kind 0) and FunctionItemClickHandler (other kinds).
 */
class ViewActionClickListener(
    private val target: Any,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val fragment = target as PrinterSelectFragment
                if (!NetworkUtils.isWifiEnabled2(fragment.requireActivity())) {
                    val settings = PrinterSettings.getInstance()
                    settings.recordAction("ShowPSelect")
                    settings.initStorage()
                    fragment.dialogController.showDialog()
                    return
                }

                val intent: Intent = fragment.hostActivity.getIntent()
                val copy = PrintIntentHelper.copyIntent(intent)
                copy.setClass(fragment.requireActivity(), SearchPrinterActivity::class.java)
                // The misc params are read, changed and written back, so autoCrop is the only
                // field set here and the rest stay as read from copy.
                val miscParams = PrintIntentHelper.getMiscParams(copy)
                miscParams.autoCrop = fragment.flgTrimming
                PrintIntentHelper.setMiscParams(copy, miscParams)
                val dialog = UnsupportedFunctionDialogFragment()
                dialog.showIfSupported(fragment.getParentFragmentManager(), PrinterSelectIntentAction(fragment, copy))
            }

            else -> {
                val handler = target as FunctionItemClickHandler
                val device = handler.getCurrentPrinter()
                // Any other printer type throws IllegalStateException before anything is recorded
                // or logged.
                if (device !is IjCsPrinterExtension) {
                    throw IllegalStateException("Illegal printer state")
                }
                ComposeUtil.submitWithStatus(device, PrinterSettings.getInstance(), "ShowTopRemoteCopy", 1)
                AnalyticsLogger.logEventWithPrinter("copy_button_tap", device)
                val extension: IjCsPrinterExtension = device
                val dialog = UnsupportedFunctionDialogFragment()
                dialog.showIfSupported(
                    handler.getActivity().getSupportFragmentManager(),
                    RemoteCopyAction(2, handler, extension)
                )
            }
        }
    }
}
