/*
 * Finds the CPC contract status of ijCsPrinter in two phases. It first resolves the printer at its
 * IP address, with up to three tries. It then polls the device status for up to 3 seconds and
 * parses the returned XML. The performAction call at the start is matched by performUsage on the
 * early UNKNOWN return and, through finally, on every exit from the polling block. The XML is
 * stored on the printer and passed through connect before it is parsed.
 */
package app.cpc

import app.cpc2.ContractStatus
import app.printer.discovery.PrinterSearchUtil
import app.webarchive.ConnectionRouter
import clss.ClssStatusParser
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusDeviceInfo
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.DeviceStatusRequest
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeoutOrNull
import printer.registration.PrinterRegistrar

/** 接続中プリンターのCPC権利状態を取得。 */
class GetCpcContractStatusUseCase(
    val ijCsPrinter: IjCsPrinterExtension,
    val printerManagerApplicationService: PrinterRegistrar,
) {
    /** ID 登録済みかをプリンターのステータスから取得 */
    suspend fun getCpcContractStatus(): ContractStatus {
        val connectionRouter = ConnectionRouter.getInstance("CpcContractStatus")
        connectionRouter.performAction(ConnectionRouter.toUsageFlag(ijCsPrinter))
        val timeoutMillis = 3_000L

        // プリンタIPを取得するための接続情報検索処理
        var lastPrinterDevice: PrinterDevice? = null

        // Makes at most three attempts and stops at the first non-null device.
        for (i in 0..<3) {
            val currentPrinterDevice = PrinterSearchUtil.resolvePrinter(
                3000,
                3000,
                ijCsPrinter.ipAddress,
                ijCsPrinter,
            )
            if (currentPrinterDevice != null) {
                lastPrinterDevice = currentPrinterDevice
                break
            }
        }

        // If all three attempts fail, the router is released here because the later finally block
        // is never reached.
        if (lastPrinterDevice == null) {
            connectionRouter.performUsage(ConnectionRouter.toUsageFlag(ijCsPrinter))
            return ContractStatus.UNKNOWN
        }

        //CLSSステータス問い合わせ処理
        lateinit var getCpcContractStatusResult: ContractStatus
        // On every path that finishes, the lambda either assigns the lateinit result or throws
        // before the return below reads it.
        withTimeoutOrNull(timeoutMillis) {
            try {
                while (true) {
                    try {
                        ensureActive()
                        val result = PrinterStatusFetcher.fetchStatus(
                            ijCsPrinter.ipAddress,
                            ijCsPrinter.getProtocolGettingStatus(),
                            true,
                            DeviceStatusRequest(),
                            false,
                            false,
                            1,
                            false
                        ) as PrinterStatusFetcher.DeviceStatusResult
                        // Reads the status back through a cast to DeviceStatusResult.
                        val deviceStatus = result.deviceStatus ?: continue  // レスポンスがnullの場合は、タイムアウトまで再試行を継続。
                        val xml: String? = deviceStatus.xml
                        if (xml == null) {
                            // xmlがnullの場合
                            getCpcContractStatusResult = ContractStatus.UNKNOWN
                        } else {
                            // The value parsed below is the one read back from ijCsPrinter after
                            // connect, not the local xml.
                            ijCsPrinter.xmlStatusDevice = xml
                            printerManagerApplicationService.connect(ijCsPrinter)
                            val xmlStatusDevice: String? = ijCsPrinter.xmlStatusDevice
                            if (xmlStatusDevice == null) {
                                getCpcContractStatusResult = ContractStatus.UNKNOWN
                            } else {
                                val statusResponse: CLSSStatusDeviceInfo? = ClssStatusParser.parse(xmlStatusDevice)
                                if (statusResponse == null) {
                                    getCpcContractStatusResult = ContractStatus.UNKNOWN
                                } else {
                                    // Example: a cpcContractStatus of 1 gives REGISTERED, 2 gives
                                    // NOT_REGISTERED, and 0 or any other value gives UNKNOWN.
                                    getCpcContractStatusResult = when (statusResponse.cpcContractStatus) {
                                        1 -> ContractStatus.REGISTERED
                                        2 -> ContractStatus.NOT_REGISTERED
                                        else -> ContractStatus.UNKNOWN
                                    }
                                }
                            }
                        }
                        // Any response that has a deviceStatus ends the polling, whatever the
                        // parse outcome.
                        return@withTimeoutOrNull
                    } catch (e: Exception) {
                        // A CancellationException thrown by ensureActive once the 3-second limit
                        // passes is also an Exception. It ends up here as UNKNOWN, with no retry.
                        getCpcContractStatusResult = ContractStatus.UNKNOWN
                        e.toString()
                        break
                    }
                }
            } finally {
                // Runs on a normal exit, on break and on cancellation alike.
                connectionRouter.performUsage(ConnectionRouter.toUsageFlag(ijCsPrinter))
            }
        }
        return getCpcContractStatusResult
    }
}
