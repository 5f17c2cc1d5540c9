/*
 * Three fixed outcomes: supported, not supported, or the connection failed.
 */
package app.cpc2

sealed interface ConnectionState {
    data object Support : ConnectionState
    data object NotSupport : ConnectionState
    data object ConnectionFailure : ConnectionState
}
