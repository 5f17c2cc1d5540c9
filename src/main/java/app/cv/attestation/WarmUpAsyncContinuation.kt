package app.cv.attestation

import app.ixronex.PlayIntegrityService

/**
 * Returns normally whether warmUp succeeds or throws; the failure is discarded.
 */
suspend fun warmUpAsync(bridge: PlayIntegrityService) {
    // 失敗しても処理は続ける（メッセージを参照するのみ）
    runCatching { bridge.warmUp() }
        .onFailure { it.message }
}
