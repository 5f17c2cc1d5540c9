/*
 * Handles the outcome of a device connection attempt, then routes to the action picked by the
 * controller's current mode. A nonzero result code shows a no-connection alert. A zero code
 * refreshes scan support, preferences and the select fragment, then branches on currentMode: scan
 * observation, provide-address or print-release checks and login, VNC viewer launch, remote
 * copy/send/fax, or the cloud flow. The controller gets results back as listener of the scan
 * observer and of the remote printer during login. Print-release failures clear the
 * "deviceCommunicating" block key.
 */
package app.printer.ui

import android.content.Intent
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil
import jp.co.fenrovex.android.cnml.device.CNMLDevice
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import java.util.Objects
import androidx.collection.ValueChecks
import app.appolon.AppolonCopyAction
import app.presenter.ConfigMapper
import device.session.RemotePrinter as CanonDevice
import app.lantedor.ScanSupportFactory
import device.status.DeviceUpdateObserver
import capability.DeviceCapability
import device.session.RemotePrinter
import app.blocking.BlockKeyManager
import app.print3.FeatureKey
import app.printer4.PrintHelper
import app.analytics.AnalyticsLogger
import l7.ScreenRouter
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.select2.ActivityActionRunnable
import login.LoginState

class DeviceActionTask(val mResultCode: Int, val mController: FunctionItemClickHandler, val mDevice: CNMLDevice) : Runnable {
    override fun run() {
        val select: SelectFragment?
        val selectFragment: SelectFragment?
        if (mResultCode != 0) {
            ConfigMapper.showAlertDialog(mController, mController, "NO_CONNECTION_ALERT_TAG",
                    R.string.no_connection_title_ch_g)
        } else {
            // Scan support is updated and preferences are saved before any mode branch, so every
            // mode below sees the refreshed device data.
            ScanSupportFactory.updateScanSupportType(mDevice)
            CNMLDeviceManager.savePreference()
            select = FunctionItemClickHandler.findSelectFragment(mController!!.activity)
            // findSelectFragment can return null, and then the refresh is skipped.
            select?.refreshPrinterState()
            if (AppolonCopyAction.SCAN_TO == mController!!.currentMode) {
                // The scan path runs only when neither printerStatus nor scannerStatus equals 2;
                // otherwise the else branch shows a no-connection alert.
                if (mDevice.printerStatus != 2
                        && mDevice.scannerStatus != 2) {
                    Objects.toString(mController!!.currentMode)
                    selectFragment = FunctionItemClickHandler.findSelectFragment(mController!!.activity)
                    // Select-fragment polling stops before a one-shot observation of the SCAN
                    // capability begins.
                    selectFragment?.stopPollingDevice()
                    val statusList = ArrayList<DeviceCapability>(1)
                    statusList.add(DeviceCapability.SCAN)
                    val observer = DeviceUpdateObserver(mDevice, statusList)
                    observer.listener = mController
                    // The observer is kept in pendingCancel. Each failure branch below clears it
                    // again, but it stays set when observation starts or when onResult is called
                    // directly.
                    mController!!.pendingCancel = observer
                    val result = observer.startObserving()
                    // A result of 0 means observation started and the outcome arrives through the
                    // listener. A result of 3 goes to the scan-support check. Any other value is a
                    // connection failure.
                    if (result != 0) {
                        if (result != 3) {
                            ConfigMapper.showAlertDialog(mController, mController, "NO_CONNECTION_ALERT_TAG",
                                    R.string.no_connection_title_ch_g)
                            mController!!.pendingCancel = null
                        } else if (!mDevice.isWebDAVScanSupport
                                && "1" != mDevice.wsdScanSupportType
                                && "2" != mDevice.wsdScanSupportType
                        ) {
                            ConfigMapper.showAlertDialog(mController, mController, "SCAN_ALERT_TAG",
                                    R.string.err_titme_scan_not_support)
                            mController!!.pendingCancel = null
                        } else {
                            // Calls the controller's result handler directly with the values 0 and
                            // 3 instead of waiting on the observer.
                            mController!!.onResult(mDevice, 0, 3)
                        }
                    }
                } else {
                    ConfigMapper.showAlertDialog(mController, mController, "NO_CONNECTION_ALERT_TAG",
                            R.string.no_connection_title_ch_g)
                }
            } else if (AppolonCopyAction.PROVIDE_ADDRESS == mController!!.currentMode
                    || AppolonCopyAction.PRINT_RELEASE == mController!!.currentMode) {

                // CanonDevice is an import alias of RemotePrinter. A device of another type yields
                // null here, and neither refusal condition below can then be true.
                val canonDevice = if (mDevice is CanonDevice) mDevice else null
                // Refuses provide-address on a device lacking support. Refuses print-release
                // unless the platform is "NCPP2-Lite", or "NCPP" at version 771 or higher. For
                // example, NCPP at 770 is refused, NCPP at 771 passes, and any other name is
                // refused.
                if (AppolonCopyAction.PROVIDE_ADDRESS == mController!!.currentMode
                        && canonDevice != null && !canonDevice.supportsProvideAddress()
                        || AppolonCopyAction.PRINT_RELEASE == mController!!.currentMode
                        && canonDevice != null
                        && (if ("NCPP" == canonDevice.firmControllerPlatformName)
                            771 > canonDevice.firmControllerPlatformVersion
                        else
                            "NCPP2-Lite" != canonDevice.firmControllerPlatformName)
                ) {
                    // One alert tag is shared by both refusals; only the message text depends on
                    // the mode.
                    ConfigMapper.showAlertDialog(mController, mController,
                            "TOP_DEVICE_NOT_SELECTED_ALERT_TAG",
                            if (AppolonCopyAction.PRINT_RELEASE == mController!!.currentMode)
                                R.string.pr_release_ch_4nu
                            else
                                R.string.regist_button)
                } else if (AppolonCopyAction.PROVIDE_ADDRESS == mController!!.currentMode) {
                    mController!!.showProvideAddress()
                    mController!!.activity
                            .runOnUiThread(ActivityActionRunnable(mController!!.activity, 2))
                } else {
                    // Print release uses the stored default device, not mDevice, so it needs a
                    // default that is a RemotePrinter.
                    val noDefaultDevice = CNMLDeviceManager.getDefaultDevice()
                    if (noDefaultDevice == null || noDefaultDevice !is CanonDevice) {
                        mController!!.showAlert(mController!!.AlertHelper(),
                                "TOP_PRINT_RELEASE_ALERT_TAG",
                                R.string.print_release_alert_ch_co)
                        // The "deviceCommunicating" key is removed only on these failure paths;
                        // startPrintRelease and an accepted login request leave it in place.
                        BlockKeyManager
                                .removeBlockKey("deviceCommunicating")
                    } else {
                        val remotePrinter: RemotePrinter = noDefaultDevice
                        if (remotePrinter.loginState == LoginState.LOGIN) {
                            mController!!.startPrintRelease()
                        } else {
                            // The controller becomes the listener before requestLogin so that it
                            // receives the login outcome. A nonzero return from requestLogin is
                            // treated as failure at once.
                            remotePrinter.listener = mController
                            if (remotePrinter.requestLogin(remotePrinter.userId, remotePrinter.password, remotePrinter.domain, remotePrinter.checkStatus) != 0) {
                                mController!!.showAlert(mController!!.AlertHelper(),
                                        "PRINT_RELEASE_AUTH_ERROR_TAG",
                                        R.string.no_connection_title_ch_g)
                                BlockKeyManager
                                        .removeBlockKey("deviceCommunicating")
                            }
                        }
                    }
                }
            } else if (AppolonCopyAction.VNC_VIEWER == mController!!.currentMode) {
                // VNC needs printerStatus other than 2 and a non-empty IP address.
                if (mDevice.printerStatus == 2
                        || CNMLJCmnUtil.isEmpty(mDevice.ipAddress)) {
                    ConfigMapper.showAlertDialog(mController, mController, "NO_CONNECTION_ALERT_TAG",
                            R.string.no_connection_title_ch_g)
                } else {
                    // Records and releases the VNC feature key and logs "vnc_show" before
                    // MainActivity is started with DEVICE_VNC as the next fragment.
                    PrintHelper.printWithDefault(FeatureKey.SHOW_VNC_VIEWER)
                    PrintHelper.release()
                    AnalyticsLogger.logEventWithDevice("vnc_show", mDevice)
                    val intent = Intent()
                    intent.setClass(mController!!.activity, MainActivity::class.java)
                    intent.putExtra("next_fragment", ScreenRouter.ScreenType.DEVICE_VNC)
                    mController!!.activity
                            .startActivity(intent)
                    ValueChecks.checkNotNull(mController!!.activity, "activity", mController!!.activity)
                }
            } else if (AppolonCopyAction.APPOLON_COPY == mController!!.currentMode
                    || AppolonCopyAction.APPOLON_SEND == mController!!.currentMode
                    || AppolonCopyAction.APPOLON_FAX == mController!!.currentMode) {
                // Copy, send and fax use the same reachability check as VNC, but with the
                // TOP_NO_CONNECTION alert tag.
                if (mDevice.printerStatus == 2
                        || CNMLJCmnUtil.isEmpty(mDevice.ipAddress)) {
                    ConfigMapper.showAlertDialog(mController, mController, "TOP_NO_CONNECTION_ALERT_TAG",
                            R.string.no_connection_title_ch_g)
                } else {
                    mController!!.checkRemoteAndPrint(mController!!.currentMode!!)
                }
            } else {
                // Cloud starts only when the current printer is a PrinterDeviceInfo; that case and
                // any other mode otherwise do nothing.
                if (AppolonCopyAction.CLOUD == mController!!.currentMode) {
                    val printer = mController!!.currentPrinter
                    if (printer is PrinterDeviceInfo) {
                        mController!!.startIjCloudFlow(printer)
                    }
                    ValueChecks.checkNotNull(mController!!.activity, "activity", mController!!.activity)
                }
            }
        }
    }
}
