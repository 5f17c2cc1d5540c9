package app.ui.handlers

import android.view.View
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity

/**
 * Kind 0: the marketing agreement check box of AbpActivity; its state goes to the view model
 * before the combined agreement is recomputed.
 */
class NavigateClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (kind == 0) {
            val activity = target as AbpActivity
            activity.mViewModel.serviceAgreed.value = activity.mBinding.checkThree.isChecked
            activity.mViewModel.updateAllAgreed()
        }
    }
}
