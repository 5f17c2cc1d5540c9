/*
 * Opens the cloud introduction page for the current printer after recording a
 * "ShowMoreCloudIntroduction" status. Nothing happens when there is no printer, or when it is
 * neither a PrinterDevice nor a PrinterDeviceInfo, because then no model name is found.
 */
package app.printer.ui

import android.view.View
import app.compose.util.ComposeUtil
import app.media.PrinterNameUtil
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.notify.PrinterSettings
import app.printer.notify.ServerUrls
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

class CloudIntroClickListener(
    val presenter: FunctionItemClickHandler
) : View.OnClickListener {

    override fun onClick(v: View) {
        val printer = presenter.getCurrentPrinter() ?: return

        val modelName: String? = when {
            printer is PrinterDevice -> PrinterNameUtil.getModelName(printer)
            printer is PrinterDeviceInfo -> PrinterNameUtil.getModelName(printer)
            else -> null
        }

        if (modelName != null) {
            ComposeUtil.submitWithStatus(
                printer,
                PrinterSettings.getInstance(),
                "ShowMoreCloudIntroduction",
                1
            )
            val baseUrl = ServerUrls.cloudDeviceUrl
            val osVersion = ServerUrls.osVersion
            // The cloud device URL template is filled with the OS version first and the model name
            // second.
            val url = String.format(baseUrl, osVersion, modelName)
            presenter.openUrl(url)
        }
    }
}
