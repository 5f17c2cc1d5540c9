/*
 * Runs one of three actions picked by kind, casting target to what that action needs: kind 0
 * updates a ConnectTask's presenter, kind 1 sets an AtomicBoolean to true, and any other kind
 * closes a SelectFragment's loading dialog and then checks Wi-Fi.
 */
package app.printer3

import app.net.NetworkUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import java.util.concurrent.atomic.AtomicBoolean

class AsyncActionRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val task = target as PrinterUpdater.ConnectTask
                val presenter = task.listener!!
                if (presenter.view != null) {
                    presenter.state = 1
                    // With a known model name the pair info is shown; without one, the update view
                    // is shown instead.
                    if (presenter.modelName != null) {
                        presenter.view!!.showPairInfo(presenter.lastDeviceId, presenter.modelName)
                    } else {
                        presenter.view!!.showUpdate()
                    }
                }
            }
            1 -> {
                (target as AtomicBoolean).set(true)
            }
            else -> {
                val fragment = target as SelectFragment
                fragment.dismissLoadingDialog()
                if (!NetworkUtils.isWifiEnabled2(fragment.requireActivity())) {
                    // When Wi-Fi is off, this posts SsidDialogRunnable; kind 3 lands in that
                    // runnable's non-zero branch, which shows the Wi-Fi settings prompt instead of
                    // refreshing.
                    fragment.mainActivity.runOnUiThread(SsidDialogRunnable(fragment, 3))
                } else {
                    fragment.refreshPrinterState()
                }
            }
        }
    }
}
