package androidx.activity

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Kind 1 tells that the printer error the chat was opened for has already been cleared.
 */
class ErrorAlreadyResolvedRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                val fragment = target as SelectFragment
                fragment.showMessageDialog(fragment.getString(R.string.msg_chat_error_already_resolved))
            }
        }
    }
}
