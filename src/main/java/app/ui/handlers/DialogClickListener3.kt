/*
 * Routes a view click by kind to one of four actions. It closes the settings dialog with a pending
 * index, pushes a selection event to a region fragment's view model, shows an unsupported-function
 * dialog for an IjCsPrinterExtension printer, or dismisses a confirm dialog and signals it. Each
 * kind expects target to be the type it casts to.
 */
package app.ui.handlers

import android.view.View
import app.printer.ui.FunctionItemClickHandler
import app.printer.select2.PrinterRegionFragment
import app.analytics.AnalyticsLogger
import chat.screen.DispatchAction
import app.dialog3.UnsupportedFunctionDialogFragment
import confirm.ConfirmDialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

class DialogClickListener3(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind){
            0 -> {
                val activity = target as AppSettingsActivity
                activity.pendingIndex = 1
                // Uses dismiss, not cancel as in ButtonClickListener, so the dialog's cancel
                // listener is not triggered.
                activity.dialog!!.dismiss()
            }
            1 ->{
                val fragment = target as PrinterRegionFragment
                fragment.mViewModel.selectionEventsLive.value = 1
            }
            2 ->{
                val handler = target as FunctionItemClickHandler
                val printer = handler.currentPrinter
                // Any other printer type, including null, makes this click do nothing.
                if (printer is IjCsPrinterExtension) {
                    val activity = handler.activity
                    FunctionItemClickHandler.findSelectFragment(activity)?.let { it.isActive = false }
                    AnalyticsLogger.logEventWithPrinter("enhanced_scan_button_tap", printer)
                    UnsupportedFunctionDialogFragment().showIfSupported(activity.supportFragmentManager, DispatchAction(handler, 0x02))
                }
            }
            else -> {
                val dialog = target as ConfirmDialogFragment
                dialog.dismiss()
                dialog.viewModel.dismissEvent.postValue(null)
            }
        }
    }
}
