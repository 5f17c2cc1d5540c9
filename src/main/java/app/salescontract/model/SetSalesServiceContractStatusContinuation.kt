/*
 * Refreshes the selected printer's contract and ink subscription status, then re-registers the
 * printer with the registrar. Only a PrinterDevice without zenleVanStatusSupport is queried. For
 * such a printer, router usage is opened, the printer is looked up by IP, and its status is
 * fetched and copied over. Once the try is entered, the finally block always reports usage. A
 * PrinterDeviceInfo only gets checkDeviceType.
 */
package app.salescontract.model

import app.printer.discovery.PrinterSearchUtil
import app.printer.discovery2.PrinterDeviceInfo
import app.webarchive.ConnectionRouter
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.DeviceStatusRequestC
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher
import kotlinx.coroutines.CoroutineScope

class SetSalesServiceContractStatusContinuation(
    val useCase: SetSalesServiceContractStatusUseCase
)
    : suspend (CoroutineScope) -> Unit
{
    override suspend fun invoke(p1: CoroutineScope)
    {
        val m = ConnectionRouter.getInstance("ConnectionSalesServiceContractStatus")
        val printer = useCase.printerManagerApplicationService.getSelectedPrinter()
        if (printer is PrinterDevice)
        {
            // This returns before the try, so neither performAction nor performUsage runs for such
            // printers.
            if (printer.zenleVanStatusSupport)
            {
                return
            }
            try
            {
                m.performAction(ConnectionRouter.toUsageCode(printer))
                // At most two search attempts before giving up
                var foundPrinter: PrinterDevice? = null
                var attempt = 1
                while (attempt < 3)
                {
                    // Each attempt passes identical arguments, and a null result triggers the next
                    // attempt.
                    foundPrinter = PrinterSearchUtil.resolvePrinter(400, 400, printer.ipAddress, printer)
                    if (foundPrinter != null)
                    {
                        break
                    }
                    attempt++
                }
                if (foundPrinter == null)
                {
                    // Returning here still runs the finally block, so performUsage is reported.
                    return
                }
                // The cast throws if another result type comes back, and the catch absorbs it. The
                // status is read from printer, not foundPrinter.
                val deviceStatus = (PrinterStatusFetcher.fetchStatus(
                    printer.ipAddress, printer.protocolGettingStatus, true,
                    DeviceStatusRequestC(), false, false, 1, false
                ) as PrinterStatusFetcher.DeviceStatusResult).deviceStatus
                if (deviceStatus != null)
                {
                    printer.setArsContractStatus(deviceStatus.arsContractStatus)
                    printer.inkSubscriptionStatus = deviceStatus.inkSubscriptionStatus
                    // Reconnects only when a status was actually received.
                    useCase.printerManagerApplicationService.connect(printer)
                }
            }
            catch (e: Exception)
            {
                // failures leave the printer unchanged
            }
            finally
            {
                // Connection type 2 reports usage 0, and any other type reports 4.
                m.performUsage(if (printer.connectionType == 2) 0 else 4)
            }
        }
        else if (printer is PrinterDeviceInfo)
        {
            printer.checkDeviceType()
        }
    }
}
