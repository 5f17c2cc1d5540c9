/*
 * Asks the selected printer for its CPC version on the IO dispatcher and turns the answer into
 * support flags and a Boolean. fetchCpcVersion wraps the query between ConnectionRouter
 * performAction and performUsage, and maps an exception or a non-IjCs printer to null. The public
 * method then updates cpcSupport and navigateToRenneRiaRegistrationStatus and calls connect only
 * for a null or empty result.
 */
package app.cpc

import app.webarchive.ConnectionRouter
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import printer.registration.PrinterRegistrar

class FetchCpcVersionService(
    val printerManagerApplicationService: PrinterRegistrar,
) {
    suspend fun fetchAndUpdateCpcSupportsStatus(): Boolean = coroutineScope {
        //  CPC 登録の前提条件となる「cpcSupports」（プリンタ側の CPC機能サポート状態）を最新化
        val fetched = fetchCpcVersion()

        // CPC サポート状態と navigateToRenneRiaRegistrationStatus の更新
        //    fetched == null    : 取得失敗 → 再試行モード
        //    fetched == ""      : プリンタが CPC 非対応
        val printer = printerManagerApplicationService.getSelectedPrinter()
        if (printer is IjCsPrinterExtension) {
            // A non-empty version leaves the printer unchanged and calls no connect.
            when (fetched) {
                null -> {
                    if (printer.navigateToRenneRiaRegistrationStatus != 1) {
                        printer.navigateToRenneRiaRegistrationStatus = 2
                    }
                    if (printer.cpcSupport != 1) {
                        printer.cpcSupport = -1
                    }
                    printerManagerApplicationService.connect(printer)
                }
                "" -> {
                    // Example: with a status of 1, "" gives cpcSupport 2, keeps the status at 1
                    // and returns false.
                    printer.cpcSupport = 2
                    if (printer.navigateToRenneRiaRegistrationStatus != 1) {
                        printer.navigateToRenneRiaRegistrationStatus = 0
                    }
                    printerManagerApplicationService.connect(printer)
                }
            }
        }
        // null / "" → false、それ以外 → true
        fetched != null && fetched != ""
    }

    /**
     * Runs on Dispatchers.IO because the printer query blocks.
     */
    private suspend fun fetchCpcVersion(): String? = withContext(Dispatchers.IO) {
        val connectionRouter = ConnectionRouter.getInstance("FetchCpcVersion")
        val printer = printerManagerApplicationService.getSelectedPrinter()
        if (printer is IjCsPrinterExtension) {
            try {
                connectionRouter.performAction(ConnectionRouter.toUsageCode(printer))
                // The value of the try block, and so of the whole method, is this call's result.
                printer.fetchCpcVersion()
            } catch (e: Exception) {
                null
            } finally {
                // The finally block releases the router on both success and exception, after
                // performAction.
                connectionRouter.performUsage(ConnectionRouter.toUsageCode(printer))
            }
        } else {
            null
        }
    }
}
