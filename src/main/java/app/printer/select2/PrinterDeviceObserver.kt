/*
 * Device observer that acts only when an observation finishes; change notifications are ignored.
 * If the reporting device matches the registered device of the select fragment's current printer,
 * it saves the printer when the printer or scanner status differs from the values given at
 * construction. It then posts UpdatingDialogRunnable to the main looper.
 */
package app.printer.select2

import android.os.Handler
import android.os.Looper
import jp.co.fenrovex.android.cnml.device.CNMLDevice
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import app.printer.discovery2.PrinterDeviceInfo as EPPrinter

class PrinterDeviceObserver(
    private val fragment: SelectFragment,
    private val printerStatus: Int,
    private val scannerStatus: Int
) : CNMLDevice.ObserveReceiverInterface {

    override fun observeChangeNotify(device: CNMLDevice, eventType: Int, errorCode: Int, limitNum: Int) {
    }

    override fun observeFinishNotify(device: CNMLDevice, eventType: Int, errorCode: Int, limitNum: Int) {
        val printer = fragment.printer
        if (printer !is EPPrinter) return
        // A device that reports no MAC address is ignored.
        val macAddress = device.getMacAddress() ?: return
        val registeredDevice: CNMLDevice = printer.device
        // The printer's device must be registered, and its MAC address must equal the reporting
        // device's. The reporting instance itself does not have to be the registered one.
        if (CNMLDeviceManager.getRegisteredDevices().size > 0
            && CNMLDeviceManager.getRegisteredDevices().contains(registeredDevice)
            && macAddress == registeredDevice.getMacAddress()
        ) {
            if (device.getPrinterStatus() != printerStatus || device.getScannerStatus() != scannerStatus) {
                fragment.mainActivity.printerRepository.savePrinter(fragment.printer)
            }
            Handler(Looper.getMainLooper()).post(UpdatingDialogRunnable(fragment, 0))
        }
    }
}
