/*
 * Resolves the e-ID link for a printer and queues it, with a progress-dialog dismissal, as UI
 * events on the view model. On the IO dispatcher it fetches the device status. When that status
 * exists, the action stores its XML on the printer and connects if none was stored yet, then takes
 * the e-ID base URL from it, removing the snma parameter unless the service agreement is accepted.
 * With no device status but stored XML from an earlier run, a redirect URL derived from that XML
 * is used. A failed fetch, or no URL found, falls back to the uri given to the constructor.
 */
package app.viewmodel2

import android.net.Uri
import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.viewmodel2.PrinterFunctionMenuViewModel.UiEvent
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher.DeviceStatusResult as PrinterStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import java.util.regex.Pattern

class OpenEidUrlAction(
    private val uri: Uri?,
    private val viewModel: PrinterFunctionMenuViewModel,
    private val printer: PrinterDevice,
) {
    suspend operator fun invoke() {
        // For e-ID URL for EID
        val redirectStrUri: Uri? = withContext(Dispatchers.IO) {
            // Any exception from the status fetch ends the block with null, so the constructor's
            // uri is opened instead.
            val printerStatus: PrinterStatus = try {
                PrinterStatusFetcher.getDeviceStatus(printer.ipAddress,
                    printer.protocolGettingStatus, false, false
                )
            } catch (e: Exception) {
                return@withContext null
            }

            if (printerStatus.deviceStatus != null) {
                // Only the first successful fetch stores the status XML and connects; later runs
                // keep the XML already on the printer.
                if (printer.xmlStatusDevice == null) {
                    printer.xmlStatusDevice = printerStatus.deviceStatus!!.xml
                    viewModel.printerManagerApplicationService.connect(printer)
                }
                // A null e-ID result or a null baseUrl also yields null here, which again falls
                // back to uri.
                return@withContext CLSSUtility.CLSSGetEidBaseUrl(printerStatus.deviceStatus!!.eidInfo)?.baseUrl?.let { baseUrl ->
                    if (AgreementManager.serviceAgreement == AgreementState.AGREE) {
                        Uri.parse(baseUrl)
                    } else {
                        // Without service agreement the snma parameter is dropped, e.g.
                        // "?a=1&snma=xyz&b=2" becomes "?a=1&b=2" and "?snma=xyz" becomes "?".
                        Uri.parse(
                            Pattern.compile("&snma=[^&]*|(?<=\\?)snma=[^&]*&?").matcher(baseUrl)
                                .replaceAll("")
                        )
                    }
                }
            } else if (printer.xmlStatusDevice != null) {
                // Reached only when the fetch returned no device status, so the URL comes from XML
                // stored by an earlier run.
                return@withContext CLSSUtility.CLSSReplaceRedirectUrl(printer.xmlStatusDevice)
                    ?.let { redirectUrlStr ->
                        Uri.parse(redirectUrlStr)
                    }
            }

            return@withContext null
        }

        // The dialog is dismissed in the same update that queues the link; uri is
        // used when no redirect URL was found.
        viewModel._uiState.update {
            // The two events are appended to the existing list, so events still queued from before
            // are kept.
            it.copy(
                events = it.events + UiEvent.DismissProgressDialog + UiEvent.OpenEidLink(
                    (redirectStrUri ?: uri)!!
                )
            )
        }
    }
}
