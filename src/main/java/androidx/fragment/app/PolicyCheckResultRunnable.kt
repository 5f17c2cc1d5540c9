package androidx.fragment.app

import android.content.Intent
import app.agreement.PrivacyPolicyVersionCheckService.CheckResult
import app.dialog3.DialogUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity

/**
 * Acts on the privacy policy check for the screen that asked for the agreement settings (kind 1):
 * opens the agreement screen for the policy state, or shows why the policy could not be had.
 */
class PolicyCheckResultRunnable(
    private val result: CheckResult,
    private val key: String,
    private val kind: Int,
    private val activity: FragmentActivity,
) : Runnable {
    override fun run() {
        if (kind != 1) return
        when (result) {
            CheckResult.Updated, CheckResult.UpToDate -> {
                val intent = Intent(activity, AbpActivity::class.java)
                intent.putExtra("ABP_SITUATION", if (result == CheckResult.Updated) "ABP_PP_UPDATE" else "ABP_PP_NOT_UPDATE")
                intent.putExtra("ABP_LAUNCH", key)
                activity.startActivity(intent)
            }
            CheckResult.ParseFailure ->
                DialogUtils.createMessageDialog(activity, null, activity.getString(R.string.app_customize_soldout)).show()
            else ->
                DialogUtils.createMessageDialog(activity, null, activity.getString(R.string.app_customize_soldout_details)).show()
        }
    }
}
