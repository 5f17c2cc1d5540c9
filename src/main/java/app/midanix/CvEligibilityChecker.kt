/*
 * Contacts the printer through its print-status interface to decide whether it uses genuine
 * consumables and whether CPC navigation registered it. checkEligibility first runs
 * connectPrinterWithin under a 3000 ms limit. That step can settle the answer early, or store
 * changed GCI values through updatePrinterStatus; the genuine check result is then read from a
 * second status request under a 30000 ms limit. awaitConnection makes one status read under the
 * same 3000 ms limit. Callbacks carry the latest answer out of each limited block, so running out
 * of time still returns the most recent status reported.
 */
package app.midanix

import alviren.CpcResult
import alviren.GenuineIneligibleResult
import genuinecheck.CLSSGenuineCheckResponse
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.DeviceConditionNotifier
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runInterruptible
import printer.registration.PrinterRegistrar
import timeouts.TimeoutUtils

public class CvEligibilityChecker (ijCsPrinter: IjCsPrinterExtension, printerManagerApplicationService: PrinterRegistrar, cvRepository: DeviceConditionNotifier)
{
    /**
     * This is shared printer state: isSamePrinter, readPrintStatus and the CPC checks read it, and
     * updatePrinterStatus writes it.
     */
    public val ijCsPrinter: IjCsPrinterExtension = ijCsPrinter
    public val printerManager: PrinterRegistrar = printerManagerApplicationService
    public val cvRepository: DeviceConditionNotifier = cvRepository
    /**
     * Skipped lets checkEligibility go on to the genuine check, while Decided carries a final
     * answer that is returned as is.
     */
    public sealed class EligibilityResult
    {
        public object Skipped : EligibilityResult()
        {
        }
        public data class Decided(val genuineIneligibleResult: GenuineIneligibleResult) : EligibilityResult()
    }

    public suspend fun checkEligibility(): GenuineIneligibleResult
    {
        // The connection callback updates this value, so running out of time after the printer
        // answered returns Confirming rather than NotConnected.
        var deviceInfo: GenuineIneligibleResult =  GenuineIneligibleResult.NotConnected
        var genuineCheck: CLSSGenuineCheckResponse.CLSSGenuineCheckResult? = null
        var result: GenuineIneligibleResult = GenuineIneligibleResult.Confirming
        // A null result is handled as running out of time inside the 3000 ms limit.
        val connection: EligibilityResult? = TimeoutUtils.withTimeoutOrNull(3000L, { connectPrinterWithin(this) { deviceInfo = it } })
        if (connection == null)
        {
            return deviceInfo
        }
        if (connection is EligibilityResult.Decided)
        {
            return connection.genuineIneligibleResult
        }
        // A null genuine check, whether from running out of time, no reply or an unparsable reply,
        // leaves result at Confirming.
        genuineCheck = fetchGenuineCheck()
        if (genuineCheck != null)
        {
            result = when (genuineCheck)
            {
                CLSSGenuineCheckResponse.CLSSGenuineCheckResult.CLSS_GENUINE_CONSUMABLES -> GenuineIneligibleResult.GenuineConsumables
                CLSSGenuineCheckResponse.CLSSGenuineCheckResult.CLSS_NOT_GENUINE_CONSUMABLES -> GenuineIneligibleResult.NotGenuineConsumables
                CLSSGenuineCheckResponse.CLSSGenuineCheckResult.CLSS_CONFIRMING_GENUINE_CONSUMABLES -> GenuineIneligibleResult.Confirming
            }
        }
        return result
    }
    public suspend fun awaitConnection(): CpcResult
    {
        // This stays NotConnected when time runs out or the printer returns status code -3; only
        // an answering printer replaces it.
        var result: CpcResult = CpcResult.NotConnected
        TimeoutUtils.withTimeoutOrNull(3000L, { awaitPrinterConnectionWithin(this) { result = it } })
        return result
    }

    /**
     * True if gciA to gciD are all equal and gciE is not above the stored value.
     */
    public fun isSamePrinter(print: CLSSStatusResponsePrint): Boolean = print.gciA.toString() == this.ijCsPrinter.getGciA() && print.gciB.toString() == this.ijCsPrinter.getGciB() && print.gciC.toString() == this.ijCsPrinter.getGciC() && print.gciD.toString() == this.ijCsPrinter.getGciD() && print.gciE <= ijCsPrinter.getGciE()
    /**
     * All five GCI values are copied into the printer object before connect, so printerManager
     * receives the printer with the updated values.
     */
    public fun updatePrinterStatus(print: CLSSStatusResponsePrint)
    {
        this.ijCsPrinter.setGciA(print.gciA.toString())
        this.ijCsPrinter.setGciB(print.gciB.toString())
        this.ijCsPrinter.setGciC(print.gciC.toString())
        this.ijCsPrinter.setGciD(print.gciD.toString())
        this.ijCsPrinter.setGciE(print.gciE.toLong())
        this.printerManager.connect(this.ijCsPrinter)
    }
    public suspend fun fetchGenuineCheck(): CLSSGenuineCheckResponse.CLSSGenuineCheckResult?
    {
        return TimeoutUtils.withTimeoutOrNull(30000L, { fetchGenuineCheckRequest() })
    }

    /** Reads the printer's print status; a time limit that cancels the caller interrupts the read. */
    private suspend fun readPrintStatus(): PrinterStatusFetcher.PrintStatusResult = runInterruptible(Dispatchers.IO) {
        PrinterStatusFetcher.getPrintStatus(ijCsPrinter.ipAddress, ijCsPrinter.protocolGettingStatus, false, false)
    }

    /**
     * A printer without CPC support is not contacted. A printer that answers is reported as
     * Confirming, and its GCI values are stored when they changed; -3 means no reply.
     */
    private suspend fun connectPrinterWithin(scope: CoroutineScope, onStatus: (GenuineIneligibleResult) -> Unit): EligibilityResult
    {
        if (ijCsPrinter.cpcSupport == IjCsPrinterExtension.CPC_UNSUPPORTED)
        {
            return EligibilityResult.Decided(GenuineIneligibleResult.Unsupported)
        }
        val status = readPrintStatus()
        // Without a print status, code -3 gives NotConnected and any other code gives
        // ProcessError.
        val print = status.printStatus ?: return EligibilityResult.Decided(if (status.statusCode == -3) GenuineIneligibleResult.NotConnected else GenuineIneligibleResult.ProcessError)
        // This is reported before the cancellation check, so an answer that arrives just as time
        // runs out still yields Confirming.
        onStatus(GenuineIneligibleResult.Confirming)
        // Stops before any GCI value is written if the time limit has already cancelled the block.
        scope.ensureActive()
        if (!isSamePrinter(print))
        {
            updatePrinterStatus(print)
        }
        return EligibilityResult.Skipped
    }

    /** Once the printer answers, reports whether the CPC navigation registered it. */
    private suspend fun awaitPrinterConnectionWithin(scope: CoroutineScope, onResult: (CpcResult) -> Unit)
    {
        if (readPrintStatus().statusCode == -3)
        {
            return
        }
        // Stops before a result is reported if the time limit has already cancelled the block.
        scope.ensureActive()
        onResult(if (ijCsPrinter.cpcNavigationState == IjCsPrinterExtension.CPC_NAVIGATION_FINISH_REGISTERED) CpcResult.CpcRegistered else CpcResult.NotCpcRegistered)
    }

    /** The check result in the printer's print status reply; null without a reply or a result. */
    private suspend fun fetchGenuineCheckRequest(): CLSSGenuineCheckResponse.CLSSGenuineCheckResult?
    {
        val xml = readPrintStatus().printStatus?.xml ?: return null
        // A CLSS_Exception while parsing the XML becomes null, which checkEligibility treats as
        // still confirming.
        return try { CLSSGenuineCheckResponse(xml).result } catch (e: CLSS_Exception) { null }
    }
}
