/*
 * A suspend job that downloads the privacy policy and checks its version. It then posts two
 * runnables to the activity's UI thread: one built with the activity and 2, then one that takes
 * the check result and the key.
 */
package app.webarchive

import androidx.fragment.app.FragmentActivity
import app.agreement.PrivacyPolicyVersionCheckService
import app.printer.select2.ActivityActionRunnable
import kotlinx.coroutines.CoroutineScope

class CheckAbpLaunchLambda(
        private val activity: FragmentActivity,
        private val key: String
): suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        val ress = PrivacyPolicyVersionCheckService().downloadPrivacyPolicyAndCheckVersion()
        // Both are queued only after the download returns, in this order.
        activity.runOnUiThread(ActivityActionRunnable(activity, 2))
        activity.runOnUiThread(androidx.fragment.app.PolicyCheckResultRunnable(ress, key, 1, activity))
    }
}
