/*
 * Handles clicks for three screens chosen by mode. Mode 0 sets the reduce-ink-smudges setting to
 * 2. Mode 1 calls PrintHelper with EXEC_MANUAL_SEARCH and then opens the manual search guide
 * screen. Any other mode moves a pager back one page.
 */
package app.ui.handlers

import android.view.View
import app.ui.binding.FullDetailDataBinding
import app.print3.FeatureKey
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ReduceInkSmudgesSettingActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchSelectActivity
import app.printer4.PrintHelper
import l7.ScreenRouter

class ViewClickListener2(val target: Any, val mode: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val activity = target as ReduceInkSmudgesSettingActivity
                activity.setReduceInkSmudgesSettings(2)
            }
            1 -> {
                val activity = target as SearchSelectActivity
                PrintHelper.printWithDefault(FeatureKey.EXEC_MANUAL_SEARCH)
                PrintHelper.release()
                activity.openGuideScreen(ScreenRouter.ScreenType.DTC015_MANUAL_SEARCH, 2)
            }
            else -> {
                val viewPager = target as FullDetailDataBinding
                val currentItem = viewPager.pager.currentItem
                // The pager moves back one page, so page 2 becomes page 1; at page 0 this requests
                // -1.
                viewPager.pager.setCurrentItem(currentItem - 1)
            }
        }
    }
}
