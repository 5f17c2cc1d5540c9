/*
 * Runs the same connectivity polling as getPrinterConnectivity, but against the target's stored
 * address without re-resolving it, so IpResolveError is never returned. The route is marked with
 * the target's usage flag first and released in the finally inside the timeout block. The result
 * comes from a lateinit set by whichever branch ends the polling.
 */
package app.printer2

import app.webarchive.ConnectionRouter
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterConnection
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.EisStatusRequest
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.ensureActive
import timeouts.TimeoutUtils

suspend fun getPrinterConnectivityWithoutResolveIp(target: PrinterTarget): ConnectivityResult
{
    val connectionRouter = ConnectionRouter.getInstance("GetPrinterConnectivity")
    val printerStatusFetcher = PrinterStatusFetcher()

    val printerCopy: PrinterDevice = target.printer

    connectionRouter.performAction(ConnectionRouter.toUsageFlag(printerCopy))

    lateinit var getPrinterConnectivityResult: ConnectivityResult

    TimeoutUtils.withTimeout(120000L){
        try {
            // The address and protocol come from the device exactly as stored on the target.
            val connectionPrinter = PrinterConnection(printerCopy.ipAddress, printerCopy.protocolGettingStatus)

            var isPrinterConnectivity = connectionPrinter.checkConnectivity()

            // Polls until the printer reports a finished connectivity test; bounded by the timeout
            while (true)
            {
                ensureActive()

                if(!isPrinterConnectivity)
                {
                    isPrinterConnectivity = connectionPrinter.checkConnectivity()
                    continue
                }

                // Only protocol 2 fetches a status. A result of any other type fails the cast and
                // ends as OtherError.
                val eisStatusResult: PrinterStatusFetcher.EisStatusResult =
                    if (printerCopy.protocolGettingStatus == 2) {
                        PrinterStatusFetcher.fetchStatus(
                            printerCopy.ipAddress,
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

                // connectivityTest 3 yields Success; any value besides 2 and 3, such as 0, yields
                // OtherError.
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
            // A TimeoutCancellationException raised during the polling maps to TimeoutError.
            getPrinterConnectivityResult = ConnectivityResult.TimeoutError

        }
        catch(_: Exception)
        {
            // Any other exception, whether from checkConnectivity, fetchStatus or the cast, maps
            // to OtherError.
            getPrinterConnectivityResult = ConnectivityResult.OtherError
        }
        finally
        {
            // Releases the route with the same flag used to mark it, on every exit from the
            // polling.
            connectionRouter.performUsage(ConnectionRouter.toUsageFlag(printerCopy))
        }
    }

    return getPrinterConnectivityResult
}
