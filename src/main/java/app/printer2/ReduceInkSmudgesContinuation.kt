/*
 * Sends a reduce-ink-smudges setting to the selected printer once its address resolves. The route
 * is marked before resolution and released on every exit after that point.
 */
package app.printer2

import app.printer.discovery.PrinterSearchUtil
import app.webarchive.ConnectionRouter
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSConfigurationDeviceInfo
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterConfigSender

suspend fun setReduceInkSmudges(useCase: ReduceInkSmudgesUseCase, reduceInkSmudges: Int): ReduceInkSmudgesUseCase.ReduceInkSmudgesResult
{
    val connectionRouter = ConnectionRouter.getInstance("SetReduceInkSmudges")

    val printer = useCase.printerManagerService.getSelectedPrinter()

    // This returns before the route is marked, so no release is needed here.
    if(printer !is PrinterDevice) return ReduceInkSmudgesUseCase.ReduceInkSmudgesResult.SendFailure

    // Connection type 2 maps to usage flag 0, and any other type, such as 1, maps to 1; the same
    // flag marks and releases the route.
    val usageFlag = if(printer.connectionType == 2) 0 else 1
    connectionRouter.performAction(usageFlag)

    var resolverPrinter: PrinterDevice? = null
    // Makes at most two resolution attempts, stopping at the first non-null result.
    for(ii in 0 until 2)
    {
        resolverPrinter = PrinterSearchUtil.resolvePrinter(400,
            400,
            printer.ipAddress,
            printer)

        if(resolverPrinter != null) break
    }

    if(resolverPrinter == null)
    {
        connectionRouter.performUsage(usageFlag)
        return ReduceInkSmudgesUseCase.ReduceInkSmudgesResult.IpResolveFailure
    }

    val confDevInfo = CLSSConfigurationDeviceInfo()
    confDevInfo.setReduceInkSmudges(reduceInkSmudges)
    try
    {
        val res = PrinterConfigSender.sendConfiguration(printer.ipAddress, printer.protocolGettingStatus, confDevInfo)
        // A send code of 0 means Success; any other code means SendFailure.
        return if (res == 0)
        {
            ReduceInkSmudgesUseCase.ReduceInkSmudgesResult.Success
        }
        else
        {
            ReduceInkSmudgesUseCase.ReduceInkSmudgesResult.SendFailure
        }
    }
    catch(e: Exception)
    {
        return ReduceInkSmudgesUseCase.ReduceInkSmudgesResult.SendFailure
    }
    finally
    {
        // Runs after the return value is chosen, whether the send succeeded, returned a failure
        // code or threw.
        connectionRouter.performUsage(usageFlag)
    }
}
