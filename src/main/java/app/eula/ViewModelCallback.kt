/*
 * Callback whose kind picks the action: kind 0 launches the sales-contract coroutine on
 * EulaActivity's splash view model; any other kind starts a RenneRia login, and p1 must then be a
 * Boolean.
 */
package app.eula

import androidx.lifecycle.viewModelScope
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import kotlinx.coroutines.launch
import app.viewmodel2.CpcNavigationViewModel
import app.viewmodel2.SplashSalesContractCoroutine

class ViewModelCallback(val target: Any, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val viewModel = (target as EulaActivity).mSplashScreenViewModel
                // Because it is launched in viewModelScope, the coroutine is cancelled when the
                // view model is cleared.
                viewModel.viewModelScope.launch { SplashSalesContractCoroutine(viewModel).run() }
                return Unit
            }
            else -> {
                (target as CpcNavigationViewModel).startRenneRiaLogin(p1 as Boolean)
                return Unit
            }
        }
    }
}
