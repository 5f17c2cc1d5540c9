/*
 * Runs as a task that posts an ActivityActionRunnable to the UI thread, then starts AbpActivity
 * for a result through the fragment's setupResultLauncher, with two fixed string extras,
 * ABP_SITUATION and ABP_LAUNCH.
 */
package app.printer.select2

import android.content.Intent
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class AbpLaunchTask(
    val fragment: SelectFragment
) : Runnable {
    override fun run() {
        val activity = fragment.mainActivity
        activity.runOnUiThread(ActivityActionRunnable(activity, 2))
        val intent = Intent()
        intent.setClass(fragment.mainActivity.applicationContext, AbpActivity::class.java)
        intent.putExtra("ABP_SITUATION", "ABP_PP_NOT_UPDATE")
        intent.putExtra("ABP_LAUNCH", "ABP_EXECUTING_FUNCTION_WECHAT")
        fragment.setupResultLauncher.launch(intent)
    }
}
