/*
 * Completed can only wrap Eligible and Failed only Ineligible, tying each outcome to its state.
 */
package alviren

sealed class ProbeResult {
    data class Completed(val state: ProbeState.Eligible) : ProbeResult()
    data class Failed(val state: ProbeState.Ineligible) : ProbeResult()
}
