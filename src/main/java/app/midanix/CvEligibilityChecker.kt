package app.midanix

import alviren.CpcResult
import alviren.GenuineIneligibleResult
import genuinecheck.CLSSGenuineCheckResponse
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.DeviceConditionNotifier
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import printer.registration.PrinterRegistrar
import timeouts.TimeoutUtils

public class CvEligibilityChecker (ijCsPrinter: IjCsPrinterExtension, printerManagerApplicationService: PrinterRegistrar, cvRepository: DeviceConditionNotifier)
{
    public val ijCsPrinter: IjCsPrinterExtension = ijCsPrinter
    public val printerManager: PrinterRegistrar = printerManagerApplicationService
    public val cvRepository: DeviceConditionNotifier = cvRepository
    public sealed class EligibilityResult
    {
        public object Skipped : EligibilityResult()
        {
        }
        public data class Decided(val genuineIneligibleResult: GenuineIneligibleResult) : EligibilityResult()
    }

    public suspend fun checkEligibility(): GenuineIneligibleResult
    {
        var deviceInfo: GenuineIneligibleResult =  GenuineIneligibleResult.NotConnected
        var genuineCheck: CLSSGenuineCheckResponse.CLSSGenuineCheckResult? = null
        var result: GenuineIneligibleResult = GenuineIneligibleResult.Confirming
        // The connection gets 3000 ms. On timeout, the last status passed to the callback is
        // returned, or NotConnected if none arrived.
        val connection: EligibilityResult? = TimeoutUtils.withTimeoutOrNull(3000L, { connectPrinterWithin(this) { deviceInfo = it } })
        if (connection == null)
        {
            return deviceInfo
        }
        // A Decided outcome ends the check without querying consumables; Skipped goes on to the
        // genuine check.
        if (connection is EligibilityResult.Decided)
        {
            return connection.genuineIneligibleResult
        }
        // The genuine check has its own 30000 ms limit. A timeout yields null, and the result
        // stays Confirming.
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
        var result: CpcResult = CpcResult.NotConnected
        // Same 3000 ms limit; NotConnected is returned unless the callback reported a result
        // first.
        TimeoutUtils.withTimeoutOrNull(3000L, { awaitPrinterConnectionWithin(this) { result = it } })
        return result
    }

    /**
     * True if any of gciA to gciD is equal, or if gciE is not above the stored value.
     */
    public fun isSamePrinter(print: CLSSStatusResponsePrint): Boolean = print.gciA.toString() == this.ijCsPrinter.getGciA() || print.gciB.toString() == this.ijCsPrinter.getGciB() || print.gciC.toString() == this.ijCsPrinter.getGciC() || print.gciD.toString() == this.ijCsPrinter.getGciD() || print.gciE <= ijCsPrinter.getGciE()
    /**
     * All five values are copied to the printer before connect, so the connection uses the updated
     * values.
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
}
