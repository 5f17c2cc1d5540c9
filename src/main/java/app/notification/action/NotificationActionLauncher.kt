/*
 * Turns a notification's function name or app name into a screen inside the app or a launch of
 * another app. launchFunction checks whether the selected printer supports the named function,
 * using HomeMenuBuilder and printer capability fields. It then starts BaseTabActivity or
 * PrinterFunctionMenuActivity with KEY_FROM_NOTIFICATION set on a cleared task, or posts a
 * DeferredTask that opens the membership dialog. An unsupported function simply returns.
 * openOtherApp tries the target app directly and falls back to its store page.
 * InAppMessageClickHandler and NotificationIntentHandler both call into this object.
 */
package app.notification.action

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.model.SupportedModelChecker
import app.printer.ui.HomeMenuBuilder
import app.salescontract.model.ArsStatusHolder
import app.salescontract.model.InkSubscriptionStatusHolder
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseTabActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

object NotificationActionLauncher {

    /**
     * A function name that matches no branch does nothing. The eid, cp_web, cloud and
     * enhanced_scan branches assert that a printer is selected with !!, so they throw
     * NullPointerException when none is selected.
     */
    @JvmStatic
    fun launchFunction(functionName: String, activity: PrinterConnectActivity) {
        val printer = activity.printerRepository.getSelectedPrinter()
        when (functionName) {
            "membership_service" -> {
                if (!HomeMenuBuilder.isServiceRegistrationNeeded(printer)) return
                // A PrinterDeviceInfo qualifies when getIkkyuLevel is nonzero. Any other printer
                // must be an IjCsPrinterExtension with a non-null, non-empty pdrID, and if it is
                // also a PrinterDevice, zenleVanStatusSupport must be false.
                val isDiscoveryPrinter: Boolean = when {
                    printer is PrinterDeviceInfo -> HomeMenuBuilder.getIkkyuLevel(printer) != 0
                    printer !is IjCsPrinterExtension ||
                            (printer is PrinterDevice && printer.zenleVanStatusSupport) -> false
                    else -> {
                        val pdrId = (printer as IjCsPrinterExtension).pdrID
                        !(pdrId == null || "" == pdrId)
                    }
                }
                // If either the ARS status or the ink subscription status is on, BaseTabActivity
                // opens with a dedicated extra value. Otherwise, and for printers that fail the
                // check above, the membership dialog is posted to run later.
                if (isDiscoveryPrinter) {
                    val arsOn = ArsStatusHolder.Status.getStatus(printer!!) == ArsStatusHolder.ARS_STATUS_ON
                    val inkOn = InkSubscriptionStatusHolder.Status.getStatus(printer) ==
                            InkSubscriptionStatusHolder.INK_SUBSCRIPTION_STATUS_ACTIVATE
                    if (arsOn || inkOn) {
                        val intent = Intent(activity, BaseTabActivity::class.java).apply {
                            putExtra("KEY_FROM_NOTIFICATION", "membership_service_from_notification")
                            // Combining CLEAR_TASK with NEW_TASK replaces the whole task, so the
                            // calling activity and everything beneath it are finished. Every
                            // launch in this object uses the same pair of flags.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        activity.startActivity(intent)
                        return
                    }
                }
                // Otherwise hand over to the function menu click handler on the main looper.
                Handler(Looper.getMainLooper()).post(
                    DeferredTask(activity, DeferredTask.KIND_SHOW_MEMBERSHIP_DIALOG)
                )
            }
            "eid" -> {
                if (!HomeMenuBuilder.isInkSubscriptionEligible(printer!!)) return
                val intent = Intent(activity, PrinterFunctionMenuActivity::class.java).apply {
                    putExtra("KEY_FROM_NOTIFICATION", functionName)
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                activity.startActivity(intent)
            }
            "cp_web" -> {
                if (!HomeMenuBuilder.isCreativeParkWebAvailable(printer!!)) return
                val intent = Intent(activity, BaseTabActivity::class.java).apply {
                    putExtra("KEY_FROM_NOTIFICATION", functionName)
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                activity.startActivity(intent)
            }
            "cloud" -> {
                printer!!
                // A PrinterDevice counts as supported when SupportedModelChecker.isSupportedModel
                // returns false. A PrinterDeviceInfo uses its device's isSSEServiceSupported, and
                // any other type is treated as unsupported.
                val isSupported: Boolean = when (printer) {
                    is PrinterDevice -> !SupportedModelChecker.isSupportedModel(printer)
                    is PrinterDeviceInfo -> printer.device.isSSEServiceSupported
                    else -> false
                }
                if (!isSupported) return
                val intent = Intent(activity, BaseTabActivity::class.java).apply {
                    putExtra("KEY_FROM_NOTIFICATION", functionName)
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                activity.startActivity(intent)
            }
            "enhanced_scan" -> {
                printer!!
                MyApplication.getAppContext()
                    .getSharedPreferences("CustomizeHomePreferences", 0)
                val isAvailable: Boolean
                // Enhanced scan needs an IjCsPrinterExtension whose cpcSupport is exactly 1 and
                // that HomeMenuBuilder.hasScanner reports as having a scanner.
                if (printer is IjCsPrinterExtension &&
                    (printer as IjCsPrinterExtension).cpcSupport == 1
                ) {
                    isAvailable = HomeMenuBuilder.hasScanner(printer)
                } else {
                    isAvailable = false
                }
                if (!isAvailable) return
                val intent = Intent(activity, BaseTabActivity::class.java).apply {
                    putExtra("KEY_FROM_NOTIFICATION", functionName)
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                activity.startActivity(intent)
            }
        }
    }

    /**
     * @param campaignParam campaign suffix appended to the store URL, may be empty
     * @param activity the activity used to launch the intents
     */
    @JvmStatic
    fun openOtherApp(appName: String, campaignParam: String, activity: PrinterConnectActivity) {
        // Only "eppeditor" and "hagaki_creator" are handled, and any other name does nothing. Each
        // tries the app's own intent first. Only if no activity resolves it does it open the store
        // details page with campaignParam appended, and a failure there is swallowed too.
        if (appName == "eppeditor") {
            val directIntent = Intent(
                Intent.ACTION_SEND,
                Uri.parse("canonijeppeditor://eppeditor?version=133")
            )
            // With campaignParam "&src=mail" the URL ends in "?id=<package>&src=mail", and an
            // empty campaignParam leaves just the id.
            val playStoreIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=jp.co.fenrovex.bsd.easyphotoprinteditor$campaignParam")
            )
            try {
                activity.openIntent(directIntent, "LaunchEPPE")
            } catch (ignored: ActivityNotFoundException) {
                try {
                    activity.openIntent(playStoreIntent, "LaunchEPPE")
                } catch (ignored2: ActivityNotFoundException) {
                    // nothing
                }
            }
        } else if (appName == "hagaki_creator") {
            // This intent carries only a custom action and no data, so it resolves only when an
            // installed app declares a filter for that action.
            val directIntent = Intent("jp.co.fenrovex_mj.pixushagaki.VIEW")
            val playStoreIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=jp.co.fenrovex_mj.pixushagaki$campaignParam")
            )
            try {
                activity.openIntent(directIntent, "LaunchNenga")
            } catch (ignored: ActivityNotFoundException) {
                try {
                    activity.openIntent(playStoreIntent, "LaunchNenga")
                } catch (ignored2: ActivityNotFoundException) {
                    // nothing
                }
            }
        }
    }
}
