/*
 * Extension giving ChatbotViewModel a suspend entry point for refresh requests.
 */
package app.viewmodel2

/**
 * 再読み込み要求として [ChatbotEffect.RefreshRequested] を発火する。
 */
suspend fun ChatbotViewModel.onRefreshRequest() {
    events.emit(ChatbotEffect.RefreshRequested)
}
