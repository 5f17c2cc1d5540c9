/*
 * Zero-argument function that, depending on kind, either calls a stored one-argument function with
 * true or returns a SelectFragment's host activity.
 */
package app.cpc.navigation

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ToolbarActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

internal class SelectFragmentActivityGetter(
    private val owner: Any,
    private val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? =
        when (kind) {
            0 -> {
                (owner as (Any?) -> Any?).invoke(true)
                Unit
            }
            else -> (owner as SelectFragment).requireActivity() as ToolbarActivity
        }
}
