/*
 * Runs a printer connectivity check, first re-resolving the printer's address and then polling its
 * connectivity test until it finishes. The ConnectionRouter route is marked with the printer's
 * usage flag before any work. It is released on every exit: directly when resolution fails,
 * otherwise in the finally inside the timeout block. Each branch that ends the polling sets the
 * lateinit result, and the function returns that value.
 */
package app.printer2

import app.printer.discovery.PrinterSearchUtil
import app.webarchive.ConnectionRouter
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterConnection
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.EisStatusRequest
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.ensureActive
import timeouts.TimeoutUtils

suspend fun getPrinterConnectivity(target: PrinterTarget): ConnectivityResult
{
    val connectionRouter = ConnectionRouter.getInstance("GetPrinterConnectivity")
    val printerStatusFetcher = PrinterStatusFetcher()

    val printerCopy: PrinterDevice = target.printer

    connectionRouter.performAction(ConnectionRouter.toUsageFlag(printerCopy))
    var ipResult: PrinterDevice? = null
    // Makes up to three resolution attempts and stops at the first non-null device, so a printer
    // found on the first try costs one call.
    for(ii in 0 until 3)
    {
        ipResult = PrinterSearchUtil.resolvePrinter(3000,
            3000,
            printerCopy.ipAddress,
            printerCopy)

        if(ipResult != null)
        {
            break
        }
    }

    // All three attempts failed, so the route is released here, because the timeout block and its
    // finally never run.
    if(ipResult == null)
    {
        connectionRouter.performUsage(ConnectionRouter.toUsageFlag(printerCopy))
        return ConnectivityResult.IpResolveError
    }

    // From here on the resolved device supplies the address and protocol, while the usage flag
    // still comes from printerCopy so the release matches the earlier mark.
    val printer: PrinterDevice = ipResult

    lateinit var getPrinterConnectivityResult: ConnectivityResult

    TimeoutUtils.withTimeout(120000L){
        try {
            val connectionPrinter = PrinterConnection(printer.ipAddress, printer.protocolGettingStatus)

            var isPrinterConnectivity = connectionPrinter.checkConnectivity()

            // Polls until the printer reports a finished connectivity test; bounded by the timeout
            while (true)
            {
                ensureActive()

                // Until checkConnectivity returns true, no status is fetched and the loop keeps
                // retrying it.
                if(!isPrinterConnectivity)
                {
                    isPrinterConnectivity = connectionPrinter.checkConnectivity()
                    continue
                }

                // Only protocol 2 fetches a status. If fetchStatus returns another result type,
                // the cast throws and the outcome is OtherError.
                val eisStatusResult: PrinterStatusFetcher.EisStatusResult =
                    if (printer.protocolGettingStatus == 2) {
                        PrinterStatusFetcher.fetchStatus(
                            printer.ipAddress,
                            4,
                            true,
                            EisStatusRequest(),
                            false,
                            false,
                            5,
                            false
                        ) as PrinterStatusFetcher.EisStatusResult
                    } else {
                        PrinterStatusFetcher.EisStatusResult(null)

                    }

                eisStatusResult.eisStatus
                    ?: continue

                // For example, connectivityTest 3 yields Success, while 0 or 1 yields OtherError;
                // only 2 keeps the loop polling.
                when(eisStatusResult.eisStatus!!.connectivityTest)
                {
                    // test still running
                    2 ->
                    {
                        continue
                    }
                    3 ->
                    {
                        getPrinterConnectivityResult = ConnectivityResult.Success
                        return@withTimeout
                    }
                    else ->
                    {
                        getPrinterConnectivityResult = ConnectivityResult.OtherError
                        return@withTimeout
                    }
                }
            }
        }
        catch(_: TimeoutCancellationException)
        {
            // This catch must come before the CancellationException one, because
            // TimeoutCancellationException is a subtype and would otherwise be rethrown.
            getPrinterConnectivityResult = ConnectivityResult.TimeoutError

        }
        catch(e: CancellationException)
        {
            // Any other cancellation propagates instead of becoming a result.
            throw e
        }
        catch(_: Exception)
        {
            getPrinterConnectivityResult = ConnectivityResult.OtherError
        }
        finally
        {
            // Releases the route after success, timeout or error alike, using the flag it was
            // marked with.
            connectionRouter.performUsage(ConnectionRouter.toUsageFlag(printerCopy))
        }
    }

    return getPrinterConnectivityResult
}
