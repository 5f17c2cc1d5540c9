package app.midanix

import alviren.CpcResult
import alviren.GenuineIneligibleResult
import alviren.ProbeResult
import alviren.ProbeState

/**
 * Runs both checks of the printer: Completed only when it is registered for CPC and holds genuine
 * consumables, else Failed with both results.
 */
suspend fun CvEligibilityChecker.probe(): ProbeResult {
    val cpcResult = awaitConnection()
    val genuineResult = checkEligibility()
    if (cpcResult == CpcResult.CpcRegistered && genuineResult == GenuineIneligibleResult.GenuineConsumables) {
        return ProbeResult.Completed(ProbeState.Eligible)
    }
    return ProbeResult.Failed(ProbeState.Ineligible(cpcResult, genuineResult))
}
