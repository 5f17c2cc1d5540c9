package androidx.window.embedding

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Kind 2 tells that the chat service's sign-in could not be renewed while the printer's
 * registration was checked.
 */
class TokenUpdateFailedRunnable(private val kind: Int, private val target: Any, private val event: Any) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                val fragment = target as SelectFragment
                fragment.showMessageDialog(fragment.getString(R.string.error_cpc_request_common))
            }
        }
    }
}
