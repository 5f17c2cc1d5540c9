/*
 * Chooses the device-select action by the type of the current printer. A PrinterDeviceInfo
 * requests APPOLON_SEND, and a PrintServerDeviceInfo dispatches the device-not-selected alert tag
 * with the extra-function message. Any other value, null included, does nothing.
 */
package app.printer.ui

import app.appolon.AppolonCopyAction
import app.presenter.ConfigMapper
import app.printer.discovery2.PrintServerDeviceInfo
import app.printer.discovery2.PrinterDeviceInfo
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * 機器選択アクション
 */
class DeviceSelectAction(
    private val screen: FunctionItemClickHandler
) : () -> Unit {

    override operator fun invoke() {
        val info = screen.currentPrinter
        if (info is PrinterDeviceInfo) {
            screen.onPrintRequested(AppolonCopyAction.APPOLON_SEND)
        } else if (info is PrintServerDeviceInfo) {
            ConfigMapper.dispatch(
                screen, screen, "TOP_DEVICE_NOT_SELECTED_ALERT_TAG", R.string.action_extra_function_message)
        }
    }
}
