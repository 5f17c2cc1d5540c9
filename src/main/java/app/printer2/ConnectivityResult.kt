/*
 * Outcomes of a printer connectivity check: success, timeout, address resolution failure, or any
 * other error.
 */
package app.printer2

sealed class ConnectivityResult {
    data object Success : ConnectivityResult()
    data object TimeoutError : ConnectivityResult()
    data object IpResolveError : ConnectivityResult()
    data object OtherError : ConnectivityResult()
}
