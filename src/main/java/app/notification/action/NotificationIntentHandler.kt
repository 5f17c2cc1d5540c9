/*
 * Handles the notification extras of an intent given to an EulaActivity. If notif_type is present,
 * it finds the registered printer whose serial matches, restores it through PrinterRegistrar, logs
 * chatbot flow analytics and opens BaseTabActivity in a chatbot flow. Otherwise a non-empty
 * action_type is dispatched much like the in-app message data in InAppMessageClickHandler, reusing
 * NotificationActionLauncher. This path adds an open_app action that does nothing. Passing the
 * activity to launchFunction requires EulaActivity to be a PrinterConnectActivity.
 */
package app.notification.action

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.analytics.AnalyticsLogger
import printer.Printer
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.flow.HomeTrigger
import printer.registration.PrinterRegistrar
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseTabActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

object NotificationIntentHandler {

    /**
     * Inspects the given [intent] for notification-related extras and dispatches the
     * appropriate launch action.
     *
     * @param intent   the intent carrying the notification extras
     * @param activity the EulaActivity instance (caller context + openIntent host)
     * @param printerManagerApplicationService the service holding the registered printers
     */
    @JvmStatic
    fun handleIntent(intent: Intent, activity: EulaActivity, printerManagerApplicationService: PrinterRegistrar) {
        val notifType = intent.getStringExtra("notif_type")
        val actionType = intent.getStringExtra("action_type")

        // notif_type takes precedence: when it is non-empty, action_type is never dispatched.
        if (!notifType.isNullOrEmpty()) {
            val pdr = intent.getStringExtra("pdr")
            val serialNumber = intent.getStringExtra("serial_number")
            val errorCode = intent.getStringExtra("error_code")

            // A trigger is created only for printer_error with an error_code and for
            // unexpected_power_off. Any other notif_type still goes through the lookup and restore
            // but logs no analytics and starts no screen.
            val trigger: HomeTrigger? = if ("printer_error" == notifType) {
                if (errorCode != null) HomeTrigger.NotificationError(errorCode) else null
            } else if ("unexpected_power_off" == notifType) {
                HomeTrigger.NotificationUnexpectedPowerOff
            } else {
                null
            }

            // Both serial_number and pdr must be present, or nothing happens, not even analytics.
            if (serialNumber == null || pdr == null) return

            // The serial is read from a different field for each type: deviceNumber of a
            // PrinterDeviceInfo's device, or productSerialnumber of a PrinterDevice. Other types
            // never match, and the first match wins.
            val printer: Printer? = printerManagerApplicationService.printerManager.printers.firstOrNull { p ->
                when (p) {
                    is PrinterDeviceInfo -> p.device.deviceNumber == serialNumber
                    is PrinterDevice -> p.productSerialnumber == serialNumber
                    else -> false
                }
            }

            // The start event is logged before the lookup result is checked. An unregistered
            // printer therefore logs a start followed by a failure with the reason
            // not_register_target_printer.
            if (trigger != null) {
                AnalyticsLogger.logInAppChatbotFlowStart(printer, trigger)
            }

            if (printer == null) {
                if (trigger != null) {
                    AnalyticsLogger.logInAppChatbotFlowResult(
                        printer, "failure", "not_register_target_printer", trigger
                    )
                }
                return
            }

            // Restore runs for any notif_type once a printer has matched, and always before the
            // chatbot screen is started.
            printerManagerApplicationService.restore(printer)

            if ("printer_error" == notifType) {
                if (errorCode == null) return
                val chatbotIntent = Intent(activity, BaseTabActivity::class.java).apply {
                    // The error flow passes the literal 4 as chat_bot_flow, while the power-off
                    // branch takes its value from HomeTrigger.NotificationUnexpectedPowerOff.kind.
                    putExtra("chat_bot_flow", 4)
                    putExtra("error_code", errorCode)
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                activity.startActivity(chatbotIntent)
            } else if ("unexpected_power_off" == notifType) {
                val chatbotIntent = Intent(activity, BaseTabActivity::class.java).apply {
                    putExtra(
                        "chat_bot_flow", HomeTrigger.NotificationUnexpectedPowerOff.kind
                    )
                    // error_code can be null here, and the extra is put anyway.
                    putExtra("error_code", errorCode)
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                activity.startActivity(chatbotIntent)
            }
        } else if (!actionType.isNullOrEmpty()) {
            // Dispatch by action_type.
            when (actionType) {
                "execute_function" -> {
                    val functionName = intent.getStringExtra("function_name")
                    if (!functionName.isNullOrEmpty()) {
                        NotificationActionLauncher.launchFunction(functionName, activity)
                    }
                }
                "open_app" -> {
                    // Nothing to do.
                }
                "open_app_store" -> {
                    val storeUrl = intent.getStringExtra("store_android")
                    if (!storeUrl.isNullOrEmpty()) {
                        val storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl))
                        // A missing store app raises ActivityNotFoundException, which is
                        // swallowed.
                        try {
                            activity.openIntent(
                                storeIntent,
                                "OpenAppStore"
                            )
                        } catch (ignored: ActivityNotFoundException) {
                            // nothing
                        }
                    }
                }
                "open_other_app" -> {
                    val appName = intent.getStringExtra("app_name")
                    val campaign = intent.getStringExtra("campaign_android")
                    // A missing or empty app_name ends handling. A campaign gets the same "&"
                    // prefix as in InAppMessageClickHandler, so it is appended to the store URL as
                    // an extra query parameter.
                    if (appName.isNullOrEmpty()) return
                    if (!campaign.isNullOrEmpty()) {
                        NotificationActionLauncher.openOtherApp(appName, "&$campaign", activity)
                    } else {
                        NotificationActionLauncher.openOtherApp(appName, "", activity)
                    }
                }
                "open_url" -> {
                    val url = intent.getStringExtra("url")
                    if (!url.isNullOrEmpty()) {
                        val urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        // When no browser or other handler accepts the URL, the exception is
                        // swallowed and nothing opens.
                        try {
                            activity.openIntent(
                                urlIntent,
                                "LaunchBrowser"
                            )
                        } catch (ignored: ActivityNotFoundException) {
                            // nothing
                        }
                    }
                }
            }
        }
    }
}
