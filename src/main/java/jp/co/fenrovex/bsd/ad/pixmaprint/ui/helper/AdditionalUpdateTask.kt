/*
 * Runs on the main thread after an additional device update finishes and decides what the user
 * sees next. With no device it only dismisses the fragment tagged "dialog". A nonzero result shows
 * the no-connection alert. Otherwise the device's WSD and WebDAV scan fields choose between
 * opening MainActivity at the scan top screen, a firmware-update alert and a no-connection alert.
 * Activity and alert access go through the handler it was given.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper

import android.content.Intent

import androidx.fragment.app.DialogFragment

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog
import jp.co.fenrovex.android.cnml.device.CNMLDevice
import jp.co.fenrovex.bsd.ad.pixmaprint.R

import navigation.Navigator

/**
 * result is the code the updater reported; any value other than 0 is handled as a failure.
 */
class AdditionalUpdateTask(private val deviceRef: CNMLDevice?, private val handler: FunctionItemClickHandler, private val result: Int) : Runnable {


    override fun run() {
        if (deviceRef == null) {
            val df = handler.mToolbarActivity.supportFragmentManager.findFragmentByTag("dialog")
            if (df is DialogFragment) {
                df.dismissAllowingStateLoss()
            }
        } else {
            // AdditionalUpdate finished; start scanning when it succeeded
            if (result != 0) {
                // AdditionalUpdate failed
                CNMLACmnLog.outObjectInfo(
                    3,
                    this,
                    "additionalUpdaterFinishNotify",
                    "[通信エラー]スキャンの状態取得に失敗."
                )
                // The early return below skips the shared dismissal at the end, so the "dialog"
                // fragment is dismissed here instead.
                FunctionItemClickHandler.showAlertOnUiThread(handler, "NO_CONNECTION_ALERT_TAG", R.string.ms_DeviceStatus_NoConnection)
                (handler.mToolbarActivity.supportFragmentManager.findFragmentByTag("dialog") as? DialogFragment)?.dismissAllowingStateLoss()
                return
            }
            // Read once into a local for the outer check, while the inner check reads the property
            // again. Example: "1" passes both checks and navigates; a WebDAV-capable device whose
            // applet status is not "3" passes the outer check, but with any value other than "1"
            // it ends in the unsupported alert.
            val wsdScanSupportType: String? = deviceRef.wsdScanSupportType
            if ("1" == wsdScanSupportType ||
                (deviceRef.isWebDAVScanSupport && "3" != deviceRef.meapAppletStatusType)) {
                // Canonの場合と非対応だがWebDAV対応の場合はスキャン対象デバイスとする
                if ("1" == deviceRef.wsdScanSupportType) {
                    val nextFragment = Navigator.NextFragment.SCN001_DEA_SCAN_TOP
                    val intent = Intent()
                    intent.setClass(
                        handler.mToolbarActivity,
                        MainActivity::class.java
                    )
                    intent.putExtra("next_fragment", nextFragment)
                    handler.mToolbarActivity.startActivity(intent)

                    val df = handler.mToolbarActivity.supportFragmentManager.findFragmentByTag("dialog")
                    if (df is DialogFragment) {
                        df.dismissAllowingStateLoss()
                    }
                } else {
                    // Failure because it is an off-support device
                    CNMLACmnLog.outObjectInfo(
                        3,
                        this,
                        "additionalUpdaterFinishNotify",
                        "[通信エラー]AdditionalUpdateに成功したが、サポート外デバイスのため失敗."
                    )
                    FunctionItemClickHandler.showAlertOnUiThread(handler, "NO_CONNECTION_ALERT_TAG", R.string.ms_DeviceStatus_NoConnection)
                }
            } else {
                CNMLACmnLog.outObjectInfo(2, this, "run", "AdditionalUpdateに失敗")
                // Only wsdScanSupportType "2" on a device without WebDAV support gets the firmware
                // alert; every other rejected combination, such as WebDAV with applet status "3",
                // gets the no-connection alert.
                if ("1" != wsdScanSupportType && !deviceRef.isWebDAVScanSupport && "2" == wsdScanSupportType) {
                    // Firmware update required
                    FunctionItemClickHandler.showAlertOnUiThread(handler, "INCOMPATIBLE_FIRM_ALERT_TAG", R.string.ms_ConfirmFirmUpdate)
                } else {
                    CNMLACmnLog.outObjectInfo(
                        3,
                        this,
                        "additionalUpdaterFinishNotify",
                        "[通信エラー]スキャンの継続不可."
                    )
                    FunctionItemClickHandler.showAlertOnUiThread(handler, "NO_CONNECTION_ALERT_TAG", R.string.ms_DeviceStatus_NoConnection)
                }
            }

            // Reached after each branch of a successful update, so the "dialog" fragment is
            // dismissed whichever outcome was chosen.
            val df = handler.mToolbarActivity.supportFragmentManager.findFragmentByTag("dialog")
            if (df is DialogFragment) {
                df.dismissAllowingStateLoss()
            }
        }
    }
}
