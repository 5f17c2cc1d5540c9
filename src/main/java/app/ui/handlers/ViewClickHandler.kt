package app.ui.handlers

import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import app.cpc2.CpcState
import app.viewmodel2.onLoginClick
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.MenuFragment
import kotlinx.coroutines.launch

/**
 * Kind 0: the next button of AbpActivity; a CPC login in the way is shown in CpcStatusDialog first,
 * otherwise the agreements are submitted. Kind 2: the account button of the menu while logged out
 * starts the login.
 */
class ViewClickHandler(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val activity = target as AbpActivity
                val viewType = when (activity.cpcState) {
                    CpcState.CpcInUseAndPPUpdate -> "CPC_IN_USE_AND_PP_UPDATE"
                    CpcState.CpcLoggedIn -> "CPC_LOGGED_IN"
                    CpcState.Normal -> null
                }
                if (viewType == null) {
                    activity.mViewModel.submitAgreements()
                } else {
                    val dialog = AbpActivity.CpcStatusDialog()
                    dialog.arguments = bundleOf("ABP_VIEW_TYPE" to viewType)
                    dialog.show(activity.supportFragmentManager, "tag_dialog_cpc_status")
                }
            }
            2 -> {
                val viewModel = (target as MenuFragment).viewModel
                viewModel.viewModelScope.launch { viewModel.onLoginClick() }
            }
        }
    }
}
