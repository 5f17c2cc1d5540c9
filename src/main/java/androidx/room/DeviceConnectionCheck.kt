/*
 * Handles a click by kind: kind 1 reports false to a BooleanCallback, and any other kind walks a
 * decision tree for the handler's current printer. That tree reads the default device from
 * CNMLDeviceManager and the mode from DialogUtils. It then either dispatches an alert tag and
 * string id through ConfigMapper, starts the PROVIDE_ADDRESS job, or requests camera permissions
 * before showing the provide-address screen. Nothing happens unless the current printer is a
 * PrinterDeviceInfo or PrintServerDeviceInfo.
 */
package androidx.room

import app.appolon.AppolonCopyAction
import android.os.Build
import app.blocking.BlockKeyManager
import callback.BooleanCallback
import app.dialog3.DialogRunnable
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager
import wifisetup.WifiUtil
import app.presenter.ConfigMapper
import app.printer.discovery2.PrintServerDeviceInfo
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.ui.FunctionItemClickHandler
import app.settings.SettingsIntents
import print.ui.DialogUtils

// Runs one of several merged callback bodies, picked by kind.
class DeviceConnectionCheck(val target: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        when(this.kind) {
            1 -> {
                (this.target as BooleanCallback).invoke(false)
                return Unit
            }
            else -> {
                val handler = this.target as FunctionItemClickHandler
                val printer = handler.currentPrinter
                // Any other printer type, including null, skips every branch, and the body just
                // returns Unit.
                if (printer is PrinterDeviceInfo || printer is PrintServerDeviceInfo) {
                    val defaultDevice = CNMLDeviceManager.getDefaultDevice()
                    val isDialogEnabled = DialogUtils.isSelectedPrinterMode()
                    val activity = handler.activity
                    // tag and messageId are assigned only on the branches that use them, so each
                    // is written at most once per call.
                    val tag: String
                    val messageId: Int
                    val alertMessageId: Int
                    // When addresses go to the selected printer, the default device and the network
                    // are checked; otherwise the camera path is used.
                    if (isDialogEnabled) {
                        // With no default device, the not-selected alert goes out with the device
                        // connection check message.
                        if (defaultDevice == null) {
                            alertMessageId = jp.co.fenrovex.bsd.ad.pixmaprint.R.string.device_connection_check_alert_message
                            ConfigMapper.dispatch(handler, handler, "TOP_DEVICE_NOT_SELECTED_ALERT_TAG", alertMessageId)
                        } else if (!defaultDevice.isManuallyRegister()) {
                            if (CNMLJCmnUtil.isEmpty(WifiUtil.getCurrentNetwork())) {
                                tag = "TOP_NO_CONNECTION_ALERT_TAG"
                                messageId = jp.co.fenrovex.bsd.ad.pixmaprint.R.string.device_status_no_connection
                                ConfigMapper.dispatch(handler, handler, tag, messageId)
                            } else {
                                // The block key is added before the dialog and the job start, and
                                // the findFragmentByTag check keeps a second dialog from being
                                // posted while one tagged "dialog" is already present.
                                BlockKeyManager.addBlockKey("deviceCommunicating")
                                if (activity.getSupportFragmentManager().findFragmentByTag("dialog") == null) {
                                    activity.runOnUiThread(DialogRunnable(activity, 0))
                                }
                                // Polling on the select fragment stops before the job starts, but
                                // only when that fragment can be found.
                                val fragment = FunctionItemClickHandler.findSelectFragment(activity)
                                if (fragment != null) {
                                    fragment.stopPollingDevice()
                                }
                                handler.startJob(AppolonCopyAction.PROVIDE_ADDRESS)
                            }
                        } else {
                            alertMessageId = jp.co.fenrovex.bsd.ad.pixmaprint.R.string.provide_address_fragment_alert_message
                            ConfigMapper.dispatch(handler, handler, "TOP_DEVICE_NOT_SELECTED_ALERT_TAG", alertMessageId)
                        }
                    } else if (SettingsIntents.hasCamera()) {
                        // API 31 and later also request ACCESS_FINE_LOCATION along with CAMERA.
                        val strArr = if (Build.VERSION.SDK_INT >= 31) arrayOf("android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION") else arrayOf("android.permission.CAMERA")
                        // The provide-address screen opens here only when this call returns false.
                        if (!activity.requestPermissionsWithGuide(2, strArr, true, false)) {
                            handler.showProvideAddress()
                        }
                    } else {
                        // Without the selected printer and without a camera, providing the address
                        // is reported as impossible.
                        tag = "PROVIDE_ADDRESS_CANNOT_SEND_ERROR_TAG"
                        messageId = jp.co.fenrovex.bsd.ad.pixmaprint.R.string.provide_address_fragment_message_3a3
                        ConfigMapper.dispatch(handler, handler, tag, messageId)
                    }
                }
                return Unit
            }
        }
    }
}
