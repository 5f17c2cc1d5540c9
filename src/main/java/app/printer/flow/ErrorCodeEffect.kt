package app.printer.flow

/**
 * What Step.NextWithErrorCode goes on to, together with the printer's error code arguments.
 */
interface ErrorCodeEffect {
    /** Resume the launch checks at ScenarioTypeCheck with the reported error codes. */
    data object ScenarioTypeCheck : ErrorCodeEffect
}
