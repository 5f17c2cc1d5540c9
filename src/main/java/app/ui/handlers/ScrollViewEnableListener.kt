/*
 * Enables labelTwo when the scroll view reports reaching the bottom. Nothing here disables it, so
 * it stays enabled after the first report.
 */
package app.ui.handlers

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.AbpScrollView

class ScrollViewEnableListener(private val activity: AbpActivity) : AbpScrollView.OnScrollBottomListener {
    override fun onScrolledToBottom(scrollView: AbpScrollView) {
        activity.mBinding.labelTwo.isEnabled = true
    }
}
