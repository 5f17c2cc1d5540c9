/*
 * Queries a printer's live status over the network and packs its error codes, severities and
 * current support code into ErrorCodeArgs. The result is null when the printer is not a
 * PrinterDevice or cannot be resolved. It is also null when the status reports no response or
 * lacks either code array.
 */
package app.chatbot.launch

import app.net.NetUtils
import app.net.NetworkUtils
import app.printer.discovery.PrinterSearchUtil
import printer.Printer
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher

object ErrorCodeArgsFactory {

    fun buildErrorCodeArgs(mPrinter: Printer): ErrorCodeArgs? {
        var errorCodeArgs: ErrorCodeArgs? = null
        val clssPrinter = mPrinter as? PrinterDevice ?: return null

        // Connection types 0 and 1 use the broadcast address from the app context, and type 2
        // derives one from the printer's IP address. Any other type throws instead of returning
        // null.
        val broadcastAddress = when (clssPrinter.connectionType) {
            0,
            1,
            ->
                NetUtils.getBroadcastAddress(MyApplication.getAppContext())
            2 ->
                NetworkUtils.getBroadcastAddress(clssPrinter.ipAddress)
            else ->
                throw RuntimeException("unknown the connection type.")
        }

        // The resolved result only gates the status query, and that query still uses clssPrinter's
        // own IP address.
        val printer = PrinterSearchUtil.resolvePrinter(4000, 20000, broadcastAddress, clssPrinter)
        if (printer != null) {
            val statusResult =
                PrinterStatusFetcher.getPrintStatus(
                    clssPrinter.ipAddress,
                    clssPrinter.protocolGettingStatus, false, false,
                )

            val response = statusResult.printStatus
            if (response != null) {
                val eCodes = response.errorCode
                val severityList = response.severity
                if (eCodes != null && severityList != null) {
                    // Pairs codes with severities by position; when the lengths differ, the extra
                    // entries are dropped, so three codes and two severities give two entries.
                    val statusInfoList =
                        eCodes
                            .toList()
                            .zip(severityList.toList())
                            .map { (s1, s2) -> StatusDetailInfo(s1, s2) }

                    val statusDetailInfoList = ArrayList(statusInfoList)
                    // support_codeID becomes the current code that resolveSupportCode tries first.
                    errorCodeArgs = ErrorCodeArgs(response.support_codeID, statusDetailInfoList)
                }
            }
        }
        return errorCodeArgs
    }
}
