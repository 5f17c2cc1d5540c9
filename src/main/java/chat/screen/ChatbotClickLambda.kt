/*
 * Click handler whose behaviour is chosen by kind. Kind 0 sets a captured boolean state to false,
 * and any other kind starts NoticeActivity from a captured MenuFragment.
 */
package chat.screen

import android.content.Intent
import androidx.compose.runtime.MutableState
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.NoticeActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.MenuFragment

class `ChatbotClickLambda`(
    val kind: Int,
    val capture: Any
) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            // capture must match kind, because a mismatch throws ClassCastException at the cast.
            0 -> {
                (capture as MutableState<Boolean>).value = false
            }
            else -> {
                val fragment = capture as MenuFragment
                fragment.startActivity(Intent().setClass(fragment.requireActivity(), NoticeActivity::class.java))
            }
        }
    }
}
