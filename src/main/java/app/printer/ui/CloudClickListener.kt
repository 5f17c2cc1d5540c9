/*
 * Handles a tap on the cloud function: it clears the select fragment's first-open flag, logs the
 * tap with the current printer, then chooses between a firmware warning and the normal cloud job.
 * The warning is an AlertDialog built here and handed to the presenter, which keeps one error
 * dialog at a time. Otherwise an UnsupportedFunctionDialogFragment is shown with a callback that
 * starts the CLOUD job.
 */
package app.printer.ui

import android.app.AlertDialog
import android.content.Context
import android.view.View
import app.appolon.AppolonCopyAction
import app.analytics.AnalyticsLogger
import app.cpc2.CpcConstants
import app.dialog3.UnsupportedFunctionDialogFragment
import app.dialog.AlertDialogBuilder
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

/**
 * Cloud (CPC) feature click handler.
 */
class CloudClickListener(
    val presenter: FunctionItemClickHandler
) : View.OnClickListener {

    override fun onClick(v: View) {
        val activity = presenter.getActivity()

        // --- Update select fragment state ---
        FunctionItemClickHandler.findSelectFragment(activity)?.setFirstOpen(false)

        val currentPrinter = presenter.getCurrentPrinter()
        AnalyticsLogger.logEventWithPrinter("cloud_button_tap", currentPrinter)

        // --- Check CPC firmware warning ---
        var firmwareWarning = false
        if (currentPrinter != null) {
            val ctx = MyApplication.getAppContext()!!
            ctx.getSharedPreferences("cpc_catalog_version_preference", Context.MODE_PRIVATE)
            // A catalog version that does not parse as a number becomes 0.0, which fails the check
            // below; for example "2.5" gives a whole part of 2, which passes.
            val lowestSupportedVersion = CpcConstants.defaultCatalogVersion.toDoubleOrNull()
            val minVersion = lowestSupportedVersion?.toDouble() ?: 0.0
            // The warning needs all three conditions: the default catalog version's whole part
            // above 1, an IjCsPrinterExtension printer, and getCpcSupport() returning something
            // other than 1.
            if (minVersion.toInt() > 1
                && currentPrinter is IjCsPrinterExtension
                && (currentPrinter as IjCsPrinterExtension).getCpcSupport() != 1
            ) {
                val xmlCap = (currentPrinter as IjCsPrinterExtension).getXmlCapDevice()
                val cpcVersion = (currentPrinter as IjCsPrinterExtension).parseCpcVersionFromXmlCapDevice(xmlCap)
                firmwareWarning = cpcVersion != null && cpcVersion != ""
            }
        }

        if (firmwareWarning) {
            val message = activity.getString(
                R.string.MID_CPC_MINICARTRIDGE_FIRMWARE_MSG,
                activity.getString(R.string.MID_FW_UPDATE_INFO_KEYWORD_MINICICARTRIDGE)
            )!!
            // Any dialog the presenter already tracks is dismissed before the new one replaces it.
            val existing = presenter.getErrorDialog()
            existing?.dismiss()
            val dialog: AlertDialog = AlertDialogBuilder(activity)
                .setTitle(null)
                .setMessage(message)
                .setPositiveButton(R.string.MID_OK, null)
                .create()
            presenter.setErrorDialog(dialog)
            dialog.show()
        } else {
            val dialog = UnsupportedFunctionDialogFragment()
            dialog.showIfSupported(activity.supportFragmentManager, { presenter.startJob(AppolonCopyAction.CLOUD) })
        }
    }
}
