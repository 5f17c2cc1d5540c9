/*
 * Dialog button listener whose action depends on kind. Kind 0 expects a Fragment. When its host is
 * an AbpActivity, it launches the CPC logout in that activity's view model scope and then calls
 * submitAgreements on the same view model. Any other kind expects a SevenTextViewModel: it clears
 * askSearchDialog and logs a "no" tap. captured must match kind, or the cast fails.
 */
package app.ui.handlers

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsLogger
import app.function.MonitoringNotificationCommunicationUseCase
import app.viewmodel2.CpcLogoutCoroutine
import app.viewmodel2.SevenTextViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import kotlinx.coroutines.launch

class DialogClickListener(
    private val captured: Any,
    private val kind: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val fragment = captured as Fragment
                // A fragment with no host activity gets no logout and no submitAgreements.
                if (fragment.activity != null) {
                    val hostActivity = fragment.activity
                    val abpActivity = hostActivity as? AbpActivity
                    if (abpActivity != null) {
                        val viewModel = abpActivity.mViewModel
                        val useCase = MonitoringNotificationCommunicationUseCase()
                        // launch does not wait, so submitAgreements below runs without waiting for
                        // logoutCpc to finish.
                        viewModel.viewModelScope.launch {
                            CpcLogoutCoroutine(useCase).logoutCpc()
                        }
                    }
                }

                val host = fragment.activity
                if (host != null) {
                    val abpActivity = host as? AbpActivity
                    if (abpActivity != null) {
                        val viewModel = abpActivity.mViewModel
                        (host as AbpActivity).intent.getStringExtra("ABP_LAUNCH")
                        viewModel.submitAgreements()
                    }
                }
            }
            else -> {
                val viewModel = captured as SevenTextViewModel
                // postValue hands null to the main thread, so observers of askSearchDialog see it
                // only after this click returns.
                viewModel.askSearchDialog.postValue(null)
                AnalyticsLogger.logDialogButtonTap("AskSearchEpPrinter", "no")
            }
        }
    }
}
