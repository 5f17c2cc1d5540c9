/*
 * Carries out one of three SelectFragment steps picked by code. 0 shows the
 * error_msg_web_gs_offline message dialog, and 1 removes the dialog tagged
 * "check_activation_failure". Any other code launches AbpActivity through the fragment's
 * wifiSettingLauncher.
 */
package app.printer.select2

import android.content.Intent
import androidx.fragment.app.DialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import app.dialog3.MessageDialogFragment

/**
 * Handles fragment-related UI actions.
 */
class FragmentActionRunnable(private val fragment: SelectFragment, private val actionType: Int) : Runnable {

    override fun run() {
        when (actionType) {
            ACTION_SHOW_WEB_GS_ERROR -> {
                MessageDialogFragment.newInstance(R.string.error_msg_web_gs_offline)
                    .show(fragment.childFragmentManager, "dialog_web_gs_navigate")
            }

            // as? together with ?. turns a missing tag, or a fragment that is not a
            // DialogFragment, into a no-op. dismissAllowingStateLoss also works after state is
            // saved.
            ACTION_DISMISS_CHECK_ACTIVATION_ERROR -> {
                (fragment.childFragmentManager.findFragmentByTag("check_activation_failure") as? DialogFragment)
                    ?.dismissAllowingStateLoss()
            }

            else -> {
                val launchIntent = Intent().apply {
                    setClass(fragment.mainActivity.applicationContext, AbpActivity::class.java)
                    // ABP_PP_UPDATE here, against ABP_PP_NOT_UPDATE in ActivityActionRunnable, is
                    // the only difference between the two launches.
                    putExtra("ABP_SITUATION", "ABP_PP_UPDATE")
                    putExtra("ABP_LAUNCH", "ABP_EXECUTING_FUNCTION_CHATBOT")
                }
                fragment.wifiSettingLauncher.launch(launchIntent)
            }
        }
    }

    companion object {
        private const val ACTION_SHOW_WEB_GS_ERROR = 0
        private const val ACTION_DISMISS_CHECK_ACTIVATION_ERROR = 1
    }
}
