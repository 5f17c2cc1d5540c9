/*
 * Kind 0 compares the connected SSID with a ConnectTask presenter's last device id, then either
 * shows a pairing title or hides the update view; any other kind shows a Wi-Fi alert kept in
 * wifiDialog, so a later run can close it.
 */
package app.printer3

import app.net.NetworkUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import app.dialog.AlertDialogBuilder
import app.printer.select2.OpenSettingsClickListener

/**
 * kind 0 expects a PrinterUpdater.ConnectTask, any other value a SelectFragment.
 */
class SsidDialogRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val task = target as PrinterUpdater.ConnectTask
                val presenter = task.listener!!
                if (presenter.view != null) {
                    presenter.state = 1
                    val appContext = MyApplication.getAppContext()
                    var ssid: String? = NetworkUtils.getWifiSsid(appContext)
                    // Every double quote is removed before comparing, so a reported "Office" with
                    // quotes becomes Office and can equal lastDeviceId.
                    if (ssid != null && ssid.contains("\"")) {
                        ssid = ssid.replace("\"", "")
                    }
                    // A null, empty or matching SSID falls through to hideUpdate; only a
                    // different, non-empty SSID shows the title.
                    if (ssid != null && !ssid.isEmpty() && ssid != presenter.lastDeviceId) {
                        presenter.view!!.showPairTitle(ssid, presenter.lastDeviceId)
                    } else {
                        presenter.view!!.hideUpdate()
                    }
                }
            }
            else -> {
                val fragment = target as SelectFragment
                // An open dialog from an earlier run is dismissed before the field is overwritten,
                // so it is not left showing behind the new one.
                if (fragment.wifiDialog != null && fragment.wifiDialog!!.isShowing) {
                    fragment.wifiDialog!!.dismiss()
                }
                fragment.wifiDialog = AlertDialogBuilder(fragment.requireActivity())
                    .setMessage(R.string.ssid_dialog_runnable_message)
                    .setPositiveButton(R.string.dialog_ok, OpenSettingsClickListener(fragment))
                    .create()
                fragment.wifiDialog!!.show()
            }
        }
    }
}
