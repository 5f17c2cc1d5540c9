/*
 * Picks a scan screen or an error alert for a device from its WSD scan support type, WebDAV scan
 * support and MEAP applet status. A screen opens by starting MainActivity with a next_fragment
 * screen type; an alert shows through the screen's AlertHelper. Only kind 0 runs the checks, and
 * any other kind shows the no-connection alert. WSD type "1" goes straight to the WSD scan top.
 * Otherwise WebDAV support is required, a Wi-Fi Direct connection needs an SSID, and the MEAP
 * status picks the screen.
 */
package app.printer.ui

import android.content.Intent
import settings.SecurePrefs
import l7.ScreenRouter
import app.wifidirect.NetworkState
import arc.network.ArcSystemUtils
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil
import jp.co.fenrovex.android.cnml.device.CNMLDevice
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

/**
 * スキャン開始処理
 */
class ScanStartTask(
    private val kind: Int,
    private val screen: FunctionItemClickHandler,
    private val device: CNMLDevice
) : Runnable {

    override fun run() {
        if (kind == 0) {
            val device = device
            val wsdScanSupptTpye = device.wsdScanSupportType
            // A device is rejected when its WSD type is not "1" and WebDAV scan is unsupported or
            // the status is "3". Example: WSD "2" without WebDAV gives the incompatible-firmware
            // alert, while WSD "0" with WebDAV and status "3" gives the no-connection alert.
            if (("1" != wsdScanSupptTpye)
                && (!device.isWebDAVScanSupport || "3" == device.meapAppletStatusType)) {
                if (!device.isWebDAVScanSupport && ("2" == wsdScanSupptTpye)) {
                    screen.showAlert(screen.AlertHelper(), "INCOMPATIBLE_FIRM_ALERT_TAG",
                            R.string.ids_err_msg_pps_020_c16)
                } else {
                    screen.showAlert(screen.AlertHelper(), "NO_CONNECTION_ALERT_TAG", R.string.ids_err_msg_pps_03_cne)
                }
            } else {
                // Reaching here means WSD type "1", or WebDAV support with a status other than
                // "3"; type "1" wins even without WebDAV.
                val isWsdOnly = "1" == device.wsdScanSupportType
                if (isWsdOnly) {
                    val intent = Intent()
                    intent.setClass(screen.activity, MainActivity::class.java)
                    intent.putExtra("next_fragment", ScreenRouter.ScreenType.SCN001_DEA_SCAN_TOP)
                    screen.activity.startActivity(intent)
                    androidx.collection.ValueChecks.checkNotNull(screen.activity, "activity", screen.activity)
                } else {
                    val networkState = NetworkState.instance
                    if (networkState.isWifiDirectEnabled) {
                        // Wi-Fi Direct接続時にSSIDが取得できない場合はスキャンできない
                        val ssid = synchronized(networkState) { networkState.ssid }
                        if (CNMLJCmnUtil.isEmpty(ssid)) {
                            screen.showAlert(screen.AlertHelper(), "TOP_WIFIDIRECT_CANNOT_USE_SCAN_ALERT_TAG", R.string.msg_scan_wifi_direct_cannnot_use_at_tablet)
                            return
                        }
                    }

                    val meapAppStat = device.getMeapAppletStatusType()
                    // A null status skips the host check and the status switch and shows the TOP
                    // no-connection alert.
                    if (meapAppStat != null) {
                        // When hasArcFeature is true and getHostAddress returns null, the pps_70
                        // alert is shown and the status value is not used.
                        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())
                                && ArcSystemUtils.getHostAddress() == null) {
                            screen.showAlert(screen.AlertHelper(), "SCAN_ALERT_TAG", R.string.ids_err_msg_pps_70_cme)
                        } else {
                            // A status outside "0" to "3" matches no branch, so no screen opens
                            // and no alert shows. Example: "1" opens SCN024_MEAP_NOT_ENSURE and
                            // "2" opens SCN025_WEBDAV_MEAP.
                            when (meapAppStat) {
                                "0" -> {
                                    SecurePrefs()
                                    val strWebDavNonInst = SecurePrefs.getString("webdavnoninst")
                                    // A stored "webdavnoninst" of "1", or applet type "2", opens
                                    // the WebDAV screen; anything else opens the not-installed
                                    // screen.
                                    if ("1" == strWebDavNonInst
                                            || "2" == device.getMeapAppletType()) {
                                        val intent = Intent()
                                        intent.setClass(screen.activity, MainActivity::class.java)
                                        intent.putExtra("next_fragment", ScreenRouter.ScreenType.SCN004_WEBDAV)
                                        screen.activity.startActivity(intent)
                                        androidx.collection.ValueChecks.checkNotNull(screen.activity, "activity", screen.activity)
                                    } else {
                                        val intent = Intent()
                                        intent.setClass(screen.activity, MainActivity::class.java)
                                        intent.putExtra("next_fragment", ScreenRouter.ScreenType.SCN023_MEAP_NOT_INSTALL)
                                        screen.activity.startActivity(intent)
                                        androidx.collection.ValueChecks.checkNotNull(screen.activity, "activity", screen.activity)
                                    }
                                }
                                "1" -> {
                                    val intent = Intent()
                                    intent.setClass(screen.activity, MainActivity::class.java)
                                    intent.putExtra("next_fragment", ScreenRouter.ScreenType.SCN024_MEAP_NOT_ENSURE)
                                    screen.activity.startActivity(intent)
                                    androidx.collection.ValueChecks.checkNotNull(screen.activity, "activity", screen.activity)
                                }
                                "2" -> {
                                    val intent = Intent()
                                    intent.setClass(screen.activity, MainActivity::class.java)
                                    intent.putExtra("next_fragment", ScreenRouter.ScreenType.SCN025_WEBDAV_MEAP)
                                    screen.activity.startActivity(intent)
                                    androidx.collection.ValueChecks.checkNotNull(screen.activity, "activity", screen.activity)
                                }
                                "3" -> {
                                    screen.showAlert(screen.AlertHelper(), "TOP_NO_CONNECTION_ALERT_TAG", R.string.ids_err_msg_pps_03_cne)
                                }
                            }
                        }
                    } else {
                        // MEAP ステータスが取得できない場合
                        screen.showAlert(screen.AlertHelper(), "TOP_NO_CONNECTION_ALERT_TAG", R.string.ids_err_msg_pps_03_cne)
                    }
                }
            }
        } else {
            // Any kind other than 0 shows the no-connection alert without looking at the device.
            screen.showAlert(screen.AlertHelper(), "NO_CONNECTION_ALERT_TAG", R.string.ids_err_msg_pps_03_cne)
        }
    }
}
