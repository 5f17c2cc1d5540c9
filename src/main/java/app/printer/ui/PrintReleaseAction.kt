/*
 * Starts print release for the current printer after a chain of checks, where each failure
 * dispatches its own alert tag and message through ConfigMapper. Only PrinterDeviceInfo and
 * PrintServerDeviceInfo are handled; any other value, null included, does nothing. The checks run
 * in order: a default device must exist, it must not be manually registered, and WifiUtil must
 * report a non-empty SSID. When all pass, a dialog may be posted, select-fragment polling stops,
 * the "deviceCommunicating" block key is added, and the PRINT_RELEASE job starts.
 */
package app.printer.ui

import app.appolon.AppolonCopyAction
import app.blocking.BlockKeyManager
import app.dialog3.DialogRunnable
import app.presenter.ConfigMapper
import app.printer.discovery2.PrintServerDeviceInfo
import app.printer.discovery2.PrinterDeviceInfo
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import wifisetup.WifiUtil

/**
 * プリントリリース処理
 */
class PrintReleaseAction(
    private val screen: FunctionItemClickHandler
) : () -> Unit {

    override operator fun invoke() {
        val info = screen.currentPrinter
        // プリントリリース処理
        if (info is PrinterDeviceInfo || info is PrintServerDeviceInfo) {
            val device = CNMLDeviceManager.getDefaultDevice()
            if (device == null) {
                // 未選択の場合
                ConfigMapper.dispatch(
                    screen, screen, "TOP_DEVICE_NOT_SELECTED_ALERT_TAG",
                    R.string.ids_err_msg_no_printer
                )
            } else if (!device.isManuallyRegister) {
                val ssid = WifiUtil.getSsid()
                if (CNMLJCmnUtil.isEmpty(ssid)) {
                    // プリンターとの接続が切れている場合
                    ConfigMapper.dispatch(
                        screen, screen, "TOP_NO_CONNECTION_ALERT_TAG",
                        R.string.ids_err_msg_pps_03_cne
                    )
                } else {
                    val activity = screen.activity
                    // DialogRunnable is posted to the UI thread only when the fragment manager
                    // holds no fragment tagged "dialog".
                    if (activity.supportFragmentManager.findFragmentByTag("dialog") == null) {
                        activity.runOnUiThread(DialogRunnable(activity, 0))
                    }
                    val findSelect = FunctionItemClickHandler.findSelectFragment(activity)
                    if (findSelect != null) {
                        // Polling on the select fragment stops before the job starts; with no such
                        // fragment this step is skipped.
                        findSelect.stopPollingDevice()
                    }
                    // The block key is added before startJob runs.
                    BlockKeyManager.addBlockKey("deviceCommunicating")
                    screen.startJob(AppolonCopyAction.PRINT_RELEASE)
                }
            } else {
                ConfigMapper.dispatch(
                    screen, screen, "TOP_DEVICE_NOT_SELECTED_ALERT_TAG",
                    R.string.ids_err_msg_network_communication_failed
                )
            }
        }
    }
}
