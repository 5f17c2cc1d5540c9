package app.printer.ui

import app.agreement.PrivacyPolicyVersionCheckService
import app.agreement.PrivacyPolicyVersionCheckService.CheckResult
import app.dialog3.DialogRunnable
import app.printer.select2.ActivityActionRunnable
import kotlinx.coroutines.runBlocking

/**
 * The privacy policy check before the cloud login of an inkjet printer: the agreement opens as
 * updated or not updated, and a failed check tells its error. Each outcome closes the wait dialog.
 */
class CloudPolicyCheckTask(val mController: FunctionItemClickHandler) : Runnable {
    override fun run() {
        val activity = mController.activity
        when (val result = runBlocking { PrivacyPolicyVersionCheckService().downloadPrivacyPolicyAndCheckVersion() }) {
            CheckResult.Updated -> activity.runOnUiThread(androidx.profileinstaller.DialogCloseRunnable(mController, 3))
            CheckResult.UpToDate -> activity.runOnUiThread(DialogRunnable(mController, 1))
            else -> {
                activity.runOnUiThread(ActivityActionRunnable(activity, 2))
                activity.runOnUiThread(androidx.fragment.app.PolicyCheckResultRunnable(result, "", 1, activity))
            }
        }
    }
}
