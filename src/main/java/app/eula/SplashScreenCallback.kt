package app.eula

import base.Contract
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.SelectDirectoryDialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import app.printer.ui.FunctionItemClickHandler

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
                // skip it.
                if (activity.getSharedPreferences("eula", 0).getBoolean("eula.accepted.2026.10", false)) {
                    activity.onEulaAccepted()
                } else {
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
