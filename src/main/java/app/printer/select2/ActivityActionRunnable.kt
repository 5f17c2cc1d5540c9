/*
 * Runs one of three dialog or navigation steps picked by the action code, casting target to the
 * type that step needs. Codes 0 and 1 expect a SelectFragment. Every other code expects a
 * FragmentActivity, including the public ACTION_DISMISS_DIALOG that other runnables here post
 * through runOnUiThread. A mismatched target throws ClassCastException.
 */
package app.printer.select2

import android.content.Intent
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Handles actions that manage dialogs on the UI thread.
 */
class ActivityActionRunnable(private val target: Any, private val action: Int) : Runnable {

    override fun run() {
        when (action) {
            ACTION_HIDE_RETRY_WAIT_DIALOG -> {
                val fragment = target as SelectFragment
                val retryDialog = fragment.retryWaitDialog
                if (retryDialog != null) {
                    // The null check leaves a fragment alone when its retry dialog was never
                    // built.
                    retryDialog.dismiss()
                }
            }

            ACTION_LAUNCH_UPDATE_SETTINGS -> {
                val fragment = target as SelectFragment
                // This is the same AbpActivity launch as in FragmentActionRunnable, but with the
                // situation extra set to ABP_PP_NOT_UPDATE.
                val launchIntent = Intent().apply {
                    setClass(fragment.mainActivity.applicationContext, AbpActivity::class.java)
                    putExtra("ABP_SITUATION", "ABP_PP_NOT_UPDATE")
                    putExtra("ABP_LAUNCH", "ABP_EXECUTING_FUNCTION_CHATBOT")
                }
                fragment.wifiSettingLauncher.launch(launchIntent)
            }

            else -> {
                val fragmentActivity = target as FragmentActivity
                var dialog: DialogFragment? = null
                // Only a fragment tagged "dialog" that is a DialogFragment is dismissed. A missing
                // tag or another fragment type leaves the screen unchanged.
                val fragment = fragmentActivity.supportFragmentManager.findFragmentByTag("dialog")
                if (fragment is DialogFragment) {
                    dialog = fragment
                }
                if (dialog != null) {
                    // dismissAllowingStateLoss still works after the activity has saved its state,
                    // where dismiss would throw.
                    dialog.dismissAllowingStateLoss()
                }
            }
        }
    }
    companion object {

        /**
         * Hide the retry wait dialog if it's visible.
         */
        private const val ACTION_HIDE_RETRY_WAIT_DIALOG = 0
        /**
         * Hide the current DialogFragment if present.
         */
        const val ACTION_DISMISS_DIALOG = 2

        /**
         * Launch AbpActivity for the chatbot function.
         */
        private const val ACTION_LAUNCH_UPDATE_SETTINGS = 1
    }
}
