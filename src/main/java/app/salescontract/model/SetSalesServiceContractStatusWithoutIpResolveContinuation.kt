/*
 * Runs the same status refresh as SetSalesServiceContractStatusContinuation, but for a given
 * printer and without the IP search. A PrinterDevice lacking zenleVanStatusSupport is bracketed by
 * performAction and performUsage. Between those calls its status is fetched, copied and
 * re-registered. A PrinterDeviceInfo only runs checkDeviceType.
 */
package app.salescontract.model

import app.printer.discovery2.PrinterDeviceInfo
import app.webarchive.ConnectionRouter
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.DeviceStatusRequestC
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher
import kotlinx.coroutines.CoroutineScope
import printer.Printer

class SetSalesServiceContractStatusWithoutIpResolveContinuation(
    val printer: Printer,
    val useCase: SetSalesServiceContractStatusUseCase
) : suspend (CoroutineScope) -> Unit
{
    override suspend fun invoke(scope: CoroutineScope)
    {
        val m = ConnectionRouter.getInstance("ConnectionSalesServiceContractStatus")
        // A local val lets the is checks below smart-cast the printer.
        val printer = printer
        if (printer is PrinterDevice)
        {
            // Printers reporting support are skipped without any router calls.
            if (!printer.zenleVanStatusSupport)
            {
                try
                {
                    m.performAction(ConnectionRouter.toUsageCode(printer))
                    // A result of another type fails the cast, is caught below and leaves printer
                    // unchanged.
                    val deviceStatusResult = PrinterStatusFetcher.fetchStatus(
                        printer.ipAddress, printer.protocolGettingStatus, true,
                        DeviceStatusRequestC(), false, false, 1, false
                    ) as PrinterStatusFetcher.DeviceStatusResult
                    val deviceStatus = deviceStatusResult.deviceStatus
                    if (deviceStatus != null)
                    {
                        printer.setArsContractStatus(deviceStatus.arsContractStatus)
                        printer.inkSubscriptionStatus = deviceStatus.inkSubscriptionStatus
                        useCase.printerManagerApplicationService.connect(printer)
                    }
                }
                catch (e: Exception)
                {
                    // failures leave the printer unchanged
                }
                finally
                {
                    // Unlike the IP-resolving variant, usage here reuses the same code passed to
                    // performAction.
                    m.performUsage(ConnectionRouter.toUsageCode(printer))
                }
            }
        }
        else if (printer is PrinterDeviceInfo)
        {
            printer.checkDeviceType()
        }
    }
}
