/*
 * Both supported printer types feed the same EisHelper request and differ only in which MAC
 * address and serial field they supply; the loop stops early once the call returns 10.
 */
package app.webarchive

import printer.Printer
import app.printer.discovery2.PrinterDeviceInfo
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.ij.libeishelper.EisHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

/**
 * Requests a connect ID into [connectIdBuffer], trying up to 10 times with a
 * 1.5 s pause after each attempt until the result is 10, and returns the last result.
 */
internal suspend fun getConnectId(
    scope: CoroutineScope,
    printer: Printer,
    connectIdBuffer: StringBuffer
): Int {
    // This stays -1 for a printer of neither type, so all ten attempts pass with their pauses and
    // -1 is returned.
    var printResult = -1
    var retryCount = 0

    while (retryCount < 10) {
        scope.ensureActive()

        when (printer) {
            is PrinterDevice -> {
                printResult = EisHelper.requestConnectID(
                    printer.wirelessMacAddress,
                    printer.productSerialnumber,
                    printer.pdrID,
                    connectIdBuffer
                )
            }

            is PrinterDeviceInfo -> {
                // Falls back to macAddress when sseMacAddress is null.
                val mac = printer.device.sseMacAddress ?: printer.device.macAddress
                printResult = EisHelper.requestConnectID(
                    mac,
                    printer.device.deviceNumber,
                    printer.pdrID,
                    connectIdBuffer
                )
            }
        }

        // This check comes before the pause, so success on the third attempt costs two pauses, 3 s
        // in all.
        if (printResult == 10) break

        delay(1500L)
        retryCount++
    }

    return printResult
}
