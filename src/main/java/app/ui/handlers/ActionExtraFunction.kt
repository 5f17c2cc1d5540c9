/*
 * Bundles three unrelated actions into one no-argument function object. The integer variant picks
 * which action runs on the untyped target: reading an intent extra from a download activity,
 * confirming an agreement dialog, or handling a function-item click based on the selected
 * printer's kind. The target is cast on each call, so a variant paired with the wrong target type
 * throws ClassCastException.
 */
package app.ui.handlers

import app.presenter.ConfigMapper
import app.analytics.AnalyticsLogger
import app.appolon.AppolonCopyAction
import app.dialog3.CvServiceAgreeDialog
import app.printer.discovery2.PrintServerDeviceInfo
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.ui.FunctionItemClickHandler
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CreativeParkContentsDownloadActivity

class ActionExtraFunction(private val target: Any, private val variant: Int) : () -> Any? {
    override operator fun invoke(): Any? {
        return when (variant) {
            // Variant 0 returns the IS_PARTS string extra, or null when the launching intent does
            // not carry it.
            0 -> with((target as CreativeParkContentsDownloadActivity)) {
                intent.getStringExtra("IS_PARTS")
            }
            1 -> {
                // Variant 1 logs the tap, reports POSITIVE to the dialog before dismissing it, and
                // returns Unit.
                val dialog = target as CvServiceAgreeDialog
                AnalyticsLogger.logDialogButtonTap("MidaNixAgreementDialog", "enable")
                CvServiceAgreeDialog.notifyResult(dialog, CvServiceAgreeDialog.ButtonResult.POSITIVE)
                dialog.dismiss()
                Unit
            }
            else -> {
                val handler = target as FunctionItemClickHandler
                val printer = handler.printer
                // Any other variant: a PrinterDeviceInfo starts the fax function and a
                // PrintServerDeviceInfo shows the no-device-selected alert. Any other printer
                // value, null included, does nothing.
                if (printer is PrinterDeviceInfo) {
                    handler.startFunction(AppolonCopyAction.APPOLON_FAX)
                } else if (printer is PrintServerDeviceInfo) {
                    ConfigMapper.dispatch(handler, handler, "TOP_DEVICE_NOT_SELECTED_ALERT_TAG", R.string.action_extra_function_message)
                }
                Unit
            }
        }
    }
}
