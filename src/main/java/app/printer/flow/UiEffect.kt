/*
 * Lists the dialogs and screens Step.Next can request; only the printer error dialog takes data,
 * its optional error-code arguments.
 */
package app.printer.flow

import app.chatbot.launch.ErrorCodeArgs

sealed interface UiEffect {
    data object ShowIllegalTankDetectedDialog : UiEffect

    data object ShowCpcRegistrationGuide : UiEffect

    data class ShowPrinterErrorDialog(val errorCodeArgs: ErrorCodeArgs?) : UiEffect

    data object ShowAbpUpdated : UiEffect

    data object ShowAbpNotUpdated : UiEffect
}
