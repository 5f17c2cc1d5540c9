package app.eula

import android.view.View
import app.analytics.AnalyticsLogger
import app.analytics.PrinterLabels
import app.appolon.AppolonCopyAction
import app.presenter.ConfigMapper
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.discovery2.PrintServerDeviceInfo
import app.printer.ui.FunctionItemClickHandler
import function.FunctionsSaver
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.HomeCustomizeActivity

/**
 * Dispatches on actionId. target must match the type cast in each branch.
 */
class ClickActionListener(
    private val target: Any,
    private val actionId: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (actionId) {
            0 -> EulaActivity.handleButtonClick(target as EulaActivity)
            1 -> {
                // The edited list is saved under the printer's MAC address before any analytics
                // event is sent.
                val activity = target as HomeCustomizeActivity
                (activity.recentLazy.value as FunctionsSaver)
                    .saveFunctions(activity.storage.macAddress, activity.functions)
                AnalyticsLogger.setUserProperty("is_customized", "true")
                AnalyticsLogger.logEventWithPrinterName("customize_tap", activity.storage.modelName)

                // Log functions added to and removed from the saved category
                val category = activity.categoryLazy.value
                // A feature counts as added when it is in the edited list but not in the saved
                // category. It counts as removed in the opposite case. With category [A, B] and
                // functions [B, C], this logs add C and remove A.
                val added = activity.functions
                    .filter { it !in category }
                    .map { PrinterLabels.getFeatureName(it) }
                added.forEach { feature ->
                    AnalyticsLogger.logFunctionCustomize(
                        activity.storage.modelName,
                        "add",
                        feature,
                    )
                }

                val removed = category
                    .filter { it !in activity.functions }
                    .map { PrinterLabels.getFeatureName(it) }
                removed.forEach { feature ->
                    AnalyticsLogger.logFunctionCustomize(
                        activity.storage.modelName,
                        "remove",
                        feature,
                    )
                }

                // Finishing comes last, so saving and logging run even if the user leaves quickly.
                activity.finish()
            }
            else -> {
                val target = target as FunctionItemClickHandler
                val printer = target.currentPrinter
                // A PrinterDeviceInfo starts the copy action, and a PrintServerDeviceInfo shows
                // the no-device alert. Any other printer value, including null, is ignored.
                if (printer is PrinterDeviceInfo) {
                    target.onPrintRequested(AppolonCopyAction.APPOLON_COPY)
                } else if (printer is PrintServerDeviceInfo) {
                    ConfigMapper.dispatch(
                        target,
                        target,
                        "TOP_DEVICE_NOT_SELECTED_ALERT_TAG",
                        R.string.TPBA_DEVICE_SELECT_NONE,
                    )
                }
            }
        }
    }
}
