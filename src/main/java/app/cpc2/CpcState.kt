/*
 * A closed set of three singleton states, so a when over them can be exhaustive.
 */
package app.cpc2

sealed interface CpcState {
    data object Normal : CpcState
    data object CpcLoggedIn : CpcState
    data object CpcInUseAndPPUpdate : CpcState
}
