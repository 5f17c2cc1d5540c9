/*
 * Fetches the word-pattern rules through the view model and records the outcome on the activity.
 * On success it stores the patterns, marks them READY and reapplies them to a WebView that is
 * already attached. On failure it clears the patterns, marks FAILED, records the error, blocks and
 * calls onPrefetchFailed.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint

import app.viewmodel2.EulaActivityViewModel

/**
 * ワードパターンを取得し、結果を画面の状態へ反映する。
 */
private suspend fun EulaActivity.prefetchWebAccessibilityWordPatterns() {
    when (val result = viewModel().fetchRules()) {
        is EulaActivityViewModel.FetchResult.Success -> {
            wordPatterns = result.value
            wordPatternsState = EulaActivity.PrefetchState.READY
            // WebView が設定済みであれば取得結果を反映する
            attachedWebView?.let { EulaActivity.attachWebView(this, it) }
        }

        is EulaActivityViewModel.FetchResult.Failure -> {
            wordPatterns = emptyList()
            wordPatternsState = EulaActivity.PrefetchState.FAILED
            // Each failure reason maps one-to-one onto an activity fetch error.
            fetchError = when (result.reason) {
                EulaActivityViewModel.FetchFailureReason.NETWORK_ERROR ->
                    EulaActivity.FetchError.FETCH_NETWORK_ERROR
                EulaActivityViewModel.FetchFailureReason.INVALID_RULES ->
                    EulaActivity.FetchError.FETCH_INVALID_RULES
            }
            blockMode = EulaActivity.BlockMode.BLOCKED
            onPrefetchFailed()
        }
    }
}
