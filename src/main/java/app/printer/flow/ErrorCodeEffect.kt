package app.printer.flow

/**
 * What Step.NextWithErrorCode goes on to, together with the printer's error code arguments.
 */
interface ErrorCodeEffect
