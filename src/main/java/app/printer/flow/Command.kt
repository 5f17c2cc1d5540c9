/*
 * Defines the fixed set of commands that Step.Finish can carry; each variant carries either
 * nothing, an error code, chat identifiers, or optional error-code arguments.
 */
package app.printer.flow

import app.chatbot.launch.ErrorCodeArgs

sealed interface Command {
    data object NoOperation : Command

    data class ShowWebManualNotificationError(val errorCode: String) : Command

    data object ShowErrorAlreadyResolvedDialog : Command

    data object OpenPrinterDetail : Command

    data class OpenChat(
        val modelName: String,
        val deviceId: String,
        val pdrId: String?,
    ) : Command

    data object OpenOldChat : Command

    data class ShowWebManualHomeError(val errorCodeArgs: ErrorCodeArgs?) : Command
}
