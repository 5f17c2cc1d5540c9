/*
 * Uses the same variant dispatch as a no-argument function. Variant 0 returns the CONTENTS_ID
 * extra or null, and variant 1 runs a ClickAction and yields Unit. Any other value returns the
 * MenuFragment's host activity cast to ToolbarActivity, and requireActivity throws if the fragment
 * is not attached.
 */
package app.ui.handlers

import app.cpc.navigation.ClickAction
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CreativeParkContentsDownloadActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ToolbarActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.MenuFragment

class ActivityExtraFunction(private val target: Any, private val variant: Int) : () -> Any? {
    override operator fun invoke(): Any? {
        return when (variant) {
            0 -> with((target as CreativeParkContentsDownloadActivity)) {
                intent.getStringExtra("CONTENTS_ID")
            }
            1 -> {
                (target as ClickAction).invoke()
                Unit
            }
            else -> {
                (target as MenuFragment).requireActivity() as ToolbarActivity
            }
        }
    }
}
