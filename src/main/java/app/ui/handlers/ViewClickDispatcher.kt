/*
 * View click handler chosen by kind. Kind 0 moves a gallery to its next page. Kind 1 forwards the
 * click to a printer list adapter's listener. Other kinds log the tap and open an online manual
 * for the current printer, built from a URL template.
 */
package app.ui.handlers

import android.view.View
import app.analytics.AnalyticsLogger
import app.compose.util.ComposeUtil
import app.printer.ui.FunctionItemClickHandler
import app.printer.notify.PrinterSettings
import app.printer.notify.ServerUrls
import app.media.PrinterNameUtil
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.PrinterSelectFragment
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

class ViewClickDispatcher(val target: Any, val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val galleryHolder = target as ViewerActivity.GalleryHolder
                val adapterView = galleryHolder.gallery
                val uris = galleryHolder.uris
                // Both the gallery and its URI list must be present; otherwise the click does
                // nothing.
                if (adapterView != null && uris != null) {
                    try {
                        val pageView = adapterView.selectedView as ViewerActivity.GalleryHolder.PageView?
                        if (pageView == null || !pageView.isAnimating()) {
                            val selectedItemPosition = adapterView.selectedItemPosition
                            // Stops at the last page. Example: with 5 URIs, position 4 stays put,
                            // while position 3 moves to 4 with animation.
                            if (selectedItemPosition < uris.size - 1) {
                                adapterView.setSelection(selectedItemPosition + 1, true)
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            1 -> {
                val printerSelectListAdapter = target as PrinterSelectFragment.PrinterSelectListAdapter
                // The view is asserted non-null, so a null view throws here.
                printerSelectListAdapter.listener.onClick(view!!)
            }
            else -> {
                val functionItemClickHandler = target as FunctionItemClickHandler
                val printer = functionItemClickHandler.currentPrinter
                // Nothing happens when there is no current printer.
                if (printer != null) {
                    ComposeUtil.submitWithStatus(printer, PrinterSettings.getInstance(), "ShowMoreHowToManual", 1)
                    AnalyticsLogger.logEventWithPrinter("how_to_manual_button_tap", printer)
                    val osVersion = ServerUrls.osVersion
                    val modelName = PrinterNameUtil.getModelName(printer)
                    val url = ServerUrls.manualUfUrl
                    // The printer is cast to PrinterDevice to read its pdrID; any other type
                    // throws ClassCastException.
                    val pdrId = (printer as PrinterDevice).pdrID
                    // Seven arguments fill the URL template in order; String.format ignores any
                    // beyond the template's placeholders.
                    functionItemClickHandler.openUrl(
                        String.format(url, osVersion, modelName, pdrId, osVersion, modelName, osVersion, modelName)
                    )
                }
            }
        }
    }
}
