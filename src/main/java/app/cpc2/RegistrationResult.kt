/*
 * Outcomes of a registration check: registered, unregistered, or list unavailable.
 */
package app.cpc2

sealed class RegistrationResult {
    data object Registered : RegistrationResult()
    data object Unregistered : RegistrationResult()
    data object FailureGettingList : RegistrationResult()
}
