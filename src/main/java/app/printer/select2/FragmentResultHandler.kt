/*
 * Result callback that wakes a fragment once a pending result arrives; the result value itself is
 * ignored. For kind 0 it clears waitingForResult before calling onResume directly, so the resumed
 * fragment no longer sees itself as waiting. For other kinds it lets the fragment handle the
 * result and then runs SelectResultRunnable on the UI thread.
 */
package app.printer.select2

import androidx.fragment.app.Fragment
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.MoreSelectFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Result callback for MoreSelectFragment (kind 0) and SelectFragment (other kinds).
 */
class FragmentResultHandler(
    private val target: Fragment,
    private val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                val fragment = target as MoreSelectFragment
                fragment.waitingForResult = false
                fragment.onResume()
            }

            else -> {
                val fragment = target as SelectFragment
                fragment.handleFragmentResult()
                fragment.mainActivity.runOnUiThread(SelectResultRunnable(fragment, 0))
            }
        }
    }
}
