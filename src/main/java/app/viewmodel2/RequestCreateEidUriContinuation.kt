package app.viewmodel2

import android.net.Uri
import printer.registration.PrinterRegistrar

/**
 * EID の URI を作成し、結果を ChatbotEffect.EndCreatedEidUri として UI層 へ通知する。
 */
suspend fun ChatbotViewModel.requestCreateEidUri(service: PrinterRegistrar) {
    val uri: Uri? = ChatbotViewModel.resolvePrinterUri(this, service)
    // Emitted even when uri is null, so the UI must handle null.
    events.emit(ChatbotEffect.EndCreatedEidUri(uri))
}
