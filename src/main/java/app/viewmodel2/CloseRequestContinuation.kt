package app.viewmodel2

/**
 * クローズ要求を UI層 へ通知する。
 */
suspend fun ChatbotViewModel.onCloseRequest() {
    // Only emits the request; the actual close is up to whoever collects events.
    events.emit(ChatbotEffect.CloseRequested)
}
