/*
 * Eligible carries no data, and Ineligible pairs a CpcResult with a GenuineIneligibleResult.
 */
package alviren

sealed class ProbeState {
    data object Eligible : ProbeState()
    data class Ineligible(
        val cpcResult: CpcResult,
        val genuineIneligibleResult: GenuineIneligibleResult
    ) : ProbeState()
}
