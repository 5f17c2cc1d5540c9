/*
 * Lists the failures that Step.Error can report; each is a data object with no payload, so a
 * failure is known only by its type.
 */
package app.printer.flow

sealed interface FlowError {
    data object EligibilityCheckFailed : FlowError

    data object CpcNotSupport : FlowError

    data object TokenUpdateFailed : FlowError

    data object CpcGetPrinterListFailed : FlowError

    data object FirmwareUpdateRequired : FlowError

    data object AbpDownloadFailed : FlowError

    data object AbpParseFailed : FlowError

    data object NotificationTapError : FlowError

    data object TokenUpdateFailedInCpcRegistrationCheckStep : FlowError
}
