/*
 * Picks an action by kind: kind 0 updates a ConnectTask's presenter based on the Wi-Fi signal,
 * kind 1 resumes a Fragment's postponed enter transition, and any other kind shows a
 * SelectFragment's loading dialog.
 */
package app.printer3

import androidx.fragment.app.Fragment
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class ConnectStateRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val task = target as PrinterUpdater.ConnectTask
                val presenter = task.listener!!
                if (presenter.view != null) {
                    presenter.state = 1
                    val appContext = MyApplication.getAppContext()
                    val level = RestoreGuideUtils.getWifiSignalLevel(appContext)
                    // A signal level below 5 shows the notice before anything else, so for example
                    // level 4 never reaches the pair info or update view.
                    if (5 > level) {
                        presenter.view!!.showNotice()
                    } else if (presenter.modelName != null) {
                        presenter.view!!.showPairInfo(presenter.lastDeviceId, presenter.modelName)
                    } else {
                        presenter.view!!.showUpdate()
                    }
                }
            }
            1 -> {
                (target as Fragment).startPostponedEnterTransition()
            }
            else -> {
                (target as SelectFragment).showLoadingDialog()
            }
        }
    }
}
