package app.ui.handlers

import app.analytics.AnalyticsLogger
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.firebase.inappmessaging.internal.AgreeROMInfoMenuAction
import app.dialog3.DialogRunnable
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import kotlinx.coroutines.launch
import app.compose.util.ComposeUtil
import app.printer.notify.PrinterSettings
import app.webarchive.CheckAbpLaunchLambda
import app.viewmodel2.ChatbotSignals

/**
 * With kind 0 the owner must be a PrinterFunctionMenuActivity. Any other kind needs a
 * ChatbotSignals; a mismatched owner throws ClassCastException.
 */
class PrinterMenuClickListener(private val owner: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val activity = owner as PrinterFunctionMenuActivity
                val mPrinter = activity.mPrinter
                // Direct-connected printers may be handled by the activity's own check instead.
                if (!(mPrinter is PrinterDevice && mPrinter.connectionType == 2 && activity.ensureLocationPermission())) {
                    val csLog = PrinterSettings.getInstance()
                    ComposeUtil.submitWithStatus(activity.mPrinter, csLog, "ShowPrinterSettingPLI", 1)
                    AnalyticsLogger.logEventWithPrinter(
                        "printer_setting_pli_tap",
                        activity.mPrinter
                    )
                    // A printer that is not a PrinterDevice gets the dialog and the check
                    // coroutine. A PrinterDevice goes through checkConnectionAndRun instead.
                    if (activity.mPrinter !is PrinterDevice) {
                        // Posts the dialog only when no fragment tagged "dialog" exists, so
                        // repeated taps don't stack dialogs. The coroutine below still launches on
                        // every tap.
                        if (activity.supportFragmentManager.findFragmentByTag("dialog") == null) {
                            activity.runOnUiThread(DialogRunnable(activity, 0))
                        }
                        activity.lifecycleScope.launch(
                            block = { CheckAbpLaunchLambda(activity, "DATA_SENDING_SETTINGS_BUTTON_IN_PRINTER_FUNCTION").run() }
                        )
                    } else {
                        activity.checkConnectionAndRun(
                            activity.mPrinter as PrinterDevice,
                            AgreeROMInfoMenuAction(activity, 1), 4, false, true
                        )
                    }
                }
            }
            else -> (owner as ChatbotSignals).closeEvent.postValue(null)
        }
    }
}
