package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.os.Handler
import android.os.Looper

/**
 * Runs an action on the main thread after the work in hand, so it sees the dialogs already closed.
 */
object ActionDispatcher {
    @JvmStatic
    fun dispatch(action: Runnable) {
        Handler(Looper.getMainLooper()).post(action)
    }
}
