/*
 * Outcome of a CPC call: either Success or ConnectionError.
 */
package app.renneria.cpc

sealed class CpcResult {
    data object Success : CpcResult()
    data object ConnectionError : CpcResult()
}
