/*
 * Decides, once the scan-capability update has finished, whether the scan screen can open or which
 * alert explains why not. A non-zero result only logs. A WSD scan type of "1" reuses the calling
 * intent to open MainActivity at the scan top screen for result, then moves the activity state to
 * 4. A WebDAV device whose MEAP applet status is not "3" gets a scan-not-supported or
 * no-connection alert. Any other device gets the incompatible-firmware alert when its WSD type is
 * "2" without WebDAV, and the no-connection alert otherwise.
 */
package app.eula

import app.wifidirect.NetworkState
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog
import jp.co.fenrovex.android.cnml.device.CNMLDevice
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import l7.ScreenRouter

class ScanSupportCheckTask(
    private val resultCode: Int,
    private val device: CNMLDevice,
    private val activity: EulaActivity
) : Runnable {

    override fun run() {
        // A failed update is only logged, with no alert and no screen change.
        if (resultCode != 0) {
            CNMLACmnLog.outObjectInfo(
                3,
                this,
                "additionalUpdaterFinishNotify",
                "[通信エラー]スキャンの状態取得に失敗."
            )
            return
        }

        val wsdScanSupportType = device.getWSDScanSupportType()
        val isWsdEnabled = "1" == wsdScanSupportType

        // Example: WSD "0", WebDAV supported and MEAP "1" enters here, skips the WSD branch and
        // ends in the scan-not-supported alert.
        if (isWsdEnabled || (device.isWebDAVScanSupport() && "3" != device.getMeapAppletStatusType())) {
            if ("1" == device.getWSDScanSupportType()) {
                val intent = activity.mCallingIntent
                intent.setClass(activity, MainActivity::class.java)
                activity.mCallingIntent.putExtra(
                    "next_fragment",
                    ScreenRouter.ScreenType.SCN001_DEA_SCAN_TOP
                )
                // The calling intent is changed in place and started with request code 1.
                activity.startActivityForResult(activity.mCallingIntent, 1)
                activity.updateState(4)
            } else {
                // When Wi-Fi Direct is connected but the SSID is empty, the Wi-Fi Direct scan
                // alert is shown and no MEAP check follows.
                if (NetworkState.INSTANCE.isWifiDirectConnected()) {
                    // The SSID is read while holding the NetworkState instance's lock.
                    val currentSsid = synchronized(NetworkState.INSTANCE) {
                        NetworkState.INSTANCE.ssid
                    }
                    if (CNMLJCmnUtil.isEmpty(currentSsid)) {
                        activity.showAlert(R.string.scan_support_check_task_top_wifidirect_cannot_use_scan, "TOP_WIFIDIRECT_CANNOT_USE_SCAN_ALERT_TAG")
                        return
                    }
                }

                val meapAppletStatusType = device.getMeapAppletStatusType()
                // MEAP "0", "1" or "2" gives the not-supported alert; "3" or null gives the
                // no-connection alert under the TOP tag; any other value shows nothing.
                when (meapAppletStatusType) {
                    "3" -> {
                        CNMLACmnLog.outObjectInfo(
                            3,
                            this,
                            "additionalUpdaterFinishNotify",
                            "[通信エラー]AdditionalUpdateに成功したが、サポート外デバイスのため失敗."
                        )
                        activity.showAlert(R.string.device_status_no_connection, "TOP_NO_CONNECTION_ALERT_TAG")
                    }
                    "0", "1", "2" -> {
                        activity.showAlert(R.string.scan_support_check_task_top_select_printer_scan_not_supporte, "TOP_SELECT_PRINTER_SCAN_NOT_SUPPORTED_ALERT_TAG")
                    }
                    null -> {
                        CNMLACmnLog.outObjectInfo(
                            3,
                            this,
                            "additionalUpdaterFinishNotify",
                            "[通信エラー]AdditionalUpdateに成功したが、サポート外デバイスのため失敗."
                        )
                        activity.showAlert(R.string.device_status_no_connection, "TOP_NO_CONNECTION_ALERT_TAG")
                    }
                    else -> {}
                }
            }
        } else {
            CNMLACmnLog.outObjectInfo(
                2,
                this,
                "run",
                "AdditionalUpdateに失敗"
            )
            // Example: no WebDAV with WSD "2" gives the incompatible-firmware alert, while WSD "0"
            // gives the no-connection alert.
            if (!device.isWebDAVScanSupport() && "2" == wsdScanSupportType) {
                activity.showAlert(R.string.scan_support_check_runnable_incompatible_firm, "INCOMPATIBLE_FIRM_ALERT_TAG")
            } else {
                CNMLACmnLog.outObjectInfo(
                    3,
                    this,
                    "additionalUpdaterFinishNotify",
                    "[通信エラー]スキャンの継続不可."
                )
                activity.showAlert(R.string.device_status_no_connection, "NO_CONNECTION_ALERT_TAG")
            }
        }
    }
}
