package app.ui.handlers

import android.view.View
import androidx.lifecycle.viewModelScope
import app.function.MonitoringNotificationCommunicationUseCase
import app.viewmodel2.onLogoutCpc
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.MenuFragment
import kotlinx.coroutines.launch

/**
 * Kind 0: the agree-to-all check box of AbpActivity sets the three agreements to its state. Kind
 * 1: the account button of the menu while logged in logs the account out and shows the new state.
 */
class SwitchClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val activity = target as AbpActivity
                val checked = activity.mBinding.checkFour.isChecked
                val viewModel = activity.mViewModel
                viewModel.eulaAgreed.value = checked
                viewModel.privacyAgreed.value = checked
                viewModel.serviceAgreed.value = checked
                viewModel.updateAllAgreed()
            }
            1 -> {
                val viewModel = (target as MenuFragment).viewModel
                viewModel.viewModelScope.launch {
                    viewModel.onLogoutCpc(MonitoringNotificationCommunicationUseCase())
                    viewModel.initCpcView()
                }
            }
        }
    }
}
