package app.eula

import base.Contract
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.SelectDirectoryDialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import app.printer.ui.FunctionItemClickHandler
import app.viewmodel2.SplashAppInfoCoroutine
import app.viewmodel2.SplashStartupResourcesCoroutine
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class SplashScreenCallback(val target: Contract.Owner, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            // SplashScreenを初期化
            0 -> {
                val activity = target as EulaActivity
                // Installed before either branch runs, so both paths share the same keep
                // condition.
                activity.mSplashScreen.setKeepOnScreenCondition(SplashKeepCondition())
                // A missing flag reads as false, so the EULA is shown. Users who already accepted
                // skip it; the splash view model fetches the start-up resources for them, and only
                // the app info before the agreement.
                val viewModel = activity.mSplashScreenViewModel
                if (activity.getSharedPreferences("eula", 0).getBoolean("eula.accepted.2026.10", false)) {
                    viewModel.viewModelScope.launch { SplashStartupResourcesCoroutine(viewModel).run() }
                    activity.onEulaAccepted()
                } else {
                    viewModel.viewModelScope.launch { SplashAppInfoCoroutine(viewModel).run() }
                    activity.showEula()
                }
                return Unit
            }
            else -> {
                val handler = target as FunctionItemClickHandler
                val supportFragmentManager = handler.activity.supportFragmentManager
                SelectDirectoryDialogFragment.newInstance(true).show(supportFragmentManager, "select_directory_dialog")
                return Unit
            }
        }
    }
}
