package zenlevan

/**
 * Describes the result of a confirm-if-activation request sent to the printer.
 */
sealed class ActivationState {
    /** Indicates that the printer reported its subscription as activated. */
    data object Activated : ActivationState()

    /** Indicates that the printer answered but did not report activation before the timeout. */
    data object Inactivated : ActivationState()

    /** Indicates an error occurred during a confirm-if-activation request. */
    data class Error(val message: String) : ActivationState()
}
