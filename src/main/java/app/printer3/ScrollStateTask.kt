/*
 * Runnable whose clearDisplayAction picks the target type and work. 0 shows a ConnectTask
 * listener's error view, 1 updates an AbpActivity label from its scroll content, and any other
 * value sets setup flag 4 to false on a SetupWizardPresenter's view.
 */
package app.printer3

import app.printer.select3.SetupWizardPresenter
import app.printer.ui.UiUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity

class ScrollStateTask(
    val clearDisplayAction: Int,
    val connectTask: Any,
) : Runnable {
    override fun run() {
        when (clearDisplayAction) {
            0 -> {
                val connectTask = connectTask as PrinterUpdater.ConnectTask
                val verificationListener = connectTask.listener!!
                verificationListener.view?.showErrorView()
            }
            1 -> {
                val abpActivity = connectTask as AbpActivity
                val binding = abpActivity.mBinding
                val scrollView = binding.scrollView
                val childHeight = scrollView.getChildAt(0).height
                // labelTwo is enabled when the scroll view is at least as tall as its first child
                // minus 44 dp. With a 1000 px child and 44 dp converted to 132 px, a 900 px view
                // qualifies because 900 >= 868.
                binding.labelTwo.isEnabled =
                    scrollView.height >= childHeight - UiUtils.dpToPx(0x2C, scrollView.context)
            }
            else -> {
                val setupWizardPresenter = connectTask as SetupWizardPresenter
                val view = setupWizardPresenter.view
                // The view must be non-null or the !! throws.
                view!!.setSetupFlag(4, false)
            }
        }
    }
}
