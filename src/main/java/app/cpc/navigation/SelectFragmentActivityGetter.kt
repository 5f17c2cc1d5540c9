package app.cpc.navigation

import I8.l_2
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ToolbarActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

internal class SelectFragmentActivityGetter(
    private val owner: Any,
    private val kind: Int,
) : Function0<Any?> {
    /**
     * kind 0 calls owner with true and returns Unit; any other kind returns the fragment's
     * activity cast to ToolbarActivity.
     */
    override fun invoke(): Any? =
        when (kind) {
            0 -> {
                (owner as l_2).invoke(true)
                Unit
            }
            else -> (owner as SelectFragment).requireActivity() as ToolbarActivity
        }
}
