/*
 * Registers, selects, restores and removes printers, keeping the printer list, the current
 * selection, analytics and per-printer preferences in step. register runs connect first, which
 * makes the printer current, sets the session default device and may write its info, then saves
 * it, notifies listeners and updates analytics. restore repeats the save, notify and info write
 * without selecting or logging. unregister clears home-screen customization keyed by MAC address,
 * removes and deregisters the printer, then clears per-model dialog flags. The three lateinit
 * fields must be set before any method runs.
 */
package printer.registration

import app.analytics.AnalyticsLogger
import app.analytics.PrinterLabels
import android.content.Context
import android.os.Bundle
import app.printer.discovery2.PrintServerDeviceInfo
import app.printer.discovery2.PrinterDeviceInfo
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager
import keys.ModelKeys
import app.network.SessionState
import notifier.PrinterAddedNotifier
import prefs.CustomizePrinterPreferenceStore
import app.presenter.GatewayHolder
import app.presenter.PrinterDataWriter
import app.presenter.PrinterListRepository
import printer.Printer

class PrinterRegistrar {

    lateinit var printerManager: PrinterListRepository
    lateinit var printerDataWriter: PrinterDataWriter
    lateinit var gatewayHolder: GatewayHolder

    /**
     * 一覧の指定位置のプリンターを取得する
     * @param index
     */
    fun getPrinter(index: Int): Printer? {
        return printerManager.printerRepo.printerManager.getAllPrinters().get(index)
    }

    /**
     * 選択されているプリンターを取得する
     * @return 選択中のプリンター
     */
    fun getSelectedPrinter(): Printer? {
        return printerManager.printerRepo.printerManager.getCurrentPrinter()
    }

    /**
     * Finds the position of the current printer. With nothing selected and no saved ID it returns
     * 0; otherwise it loads the printer for the saved ID and looks that one up.
     */
    fun getSelectedIndex(): Int {
        val manager = printerManager.printerRepo.printerManager
        // List and selection are read and restored under PrinterManager.lock so both come from one
        // consistent state.
        return synchronized(PrinterManager.lock) {
            val printers = manager.getAllPrinters()
            val selected = PrinterManager.currentPrinter
            if (selected != null) {
                printers.indexOf(selected)
            } else {
                // 選択中のプリンターが未確定の場合は保存済みIDから復元する
                val selectedId = manager.context.getSharedPreferences("printer_manager", Context.MODE_PRIVATE)
                    .getString("printer_manager_selected_id", null)
                if (selectedId == null) {
                    0
                } else {
                    // Storing the loaded printer as current lets later calls take the first branch
                    // without reading preferences again.
                    PrinterManager.currentPrinter = manager.loadPrinter(selectedId)
                    printers.indexOf(PrinterManager.currentPrinter)
                }
            }
        }
    }

    /**
     * プリンターをPrinterManagerに登録する
     */
    fun register(printer: Printer?) {
        if (printer == null) return
        connect(printer)
        printerManager.savePrinter(printer)
        PrinterAddedNotifier.onPrinterAdded(printer)
        // Runs after the save, so the recorded count includes this printer.
        AnalyticsLogger.setUserProperty("printer_registration", printerManager.getPrinterCount().toString())

        val params =
            Bundle().apply {
                putString("printer_category", PrinterLabels.getDeviceCategoryName(printer))
                putString("printer_name", printer.modelName)
            }
        AnalyticsLogger.logEvent("printer_register", params)
    }

    fun connect(printer: Printer?) {
        if (printer == null) return
        printerManager.printerRepo.printerManager.setCurrentPrinter(printer)
        // Only these two types carry a device for the session default; other printers leave it
        // unchanged.
        if (printer is PrinterDeviceInfo) {
            SessionState.setDefault(printer.device)
        } else if (printer is PrintServerDeviceInfo) {
            SessionState.setDefault(printer.device)
        }
        if (printer is PrinterDevice) {
            // Printer info is written only when no handover connection is needed. A failing insert
            // is caught, so the selection and session default already set stay in place.
            if (!printer.isHandoverNeededConnectionState) {
                try {
                    printerDataWriter.insertPrinterInfo(printer)
                } catch (e: Exception) {
                    e.toString()
                }
            }
        }
    }

    /**
     * Stores the printer's changed settings; the selection and the stored printer info stay.
     */
    fun savePrinter(printer: Printer?) {
        if (printer == null) return
        printerManager.printerRepo.printerManager.savePrinter(printer)
    }

    /**
     * Stores printer as the one the direct print (print after the settings) reads, through the
     * manager of its type; the registered printers and the selection stay.
     */
    fun removeDevice(printer: Printer?) {
        // Passes printer straight to the repository, including null, on which the other
        // printer-taking methods return early.
        printerManager.removeRegisteredPrinter(printer)
    }

    fun unregister(printer: Printer?) {
        if (printer == null) return
        val repository = printerManager.printerRepo
        // ホーム画面のカスタマイズ情報を削除
        val tileOrder = CustomizePrinterPreferenceStore(MyApplication.getAppContext())

        // Both the home customization entry and the tile-order entries are keyed by MAC address.
        with(MyApplication.getAppContext().getSharedPreferences("CustomizeHomePreferences", Context.MODE_PRIVATE)) {
            edit().remove(printer.macAddress).apply()
        }

        tileOrder.clearPrinterModels(printer.macAddress)
        tileOrder.preferences?.edit()?.remove(printer.macAddress)?.apply()
        // The printer is removed before the count for the user property is read.
        repository.printerManager.removePrinter(printer)

        if (printer is PrinterDeviceInfo) {
            CNMLDeviceManager.deregisterDevice(printer.device)
        } else if (printer is PrintServerDeviceInfo) {
            CNMLDeviceManager.deregisterDevice(printer.device)
        }
        // ユーザー属性を登録台数に更新
        AnalyticsLogger.setUserProperty("printer_registration", printerManager.getPrinterCount().toString())
        // Paper-setting dialog flags are kept per model, so they stay while another registered
        // printer has the same model name.
        val isPrinterExists =
            printerManager.getPrinters().any { x -> printer.modelName == x.modelName }
        if (isPrinterExists) return
        // For example, "Model A series" becomes "Model A", the name the flag keys are built from.
        val modelName = printer.modelName.replace(" series", "")
        val preferences = gatewayHolder.generalPrefs
        preferences.remove(ModelKeys.build("key_is_not_showing_paper_setting_manual_dialog_never", modelName))
        preferences.remove(ModelKeys.build("key_is_shown_paper_setting_manual_dialog", modelName))
    }

    /**
     * Unlike register, restore does not select the printer or set analytics.
     */
    fun restore(printer: Printer?) {
        if (printer == null) return
        printerManager.savePrinter(printer)
        PrinterAddedNotifier.onPrinterAdded(printer)

        if (printer is PrinterDevice) {
            if (!printer.isHandoverNeededConnectionState) {
                try {
                    printerDataWriter.insertPrinterInfo(printer)
                } catch (e: Exception) {
                    e.toString()
                }
            }
        }
    }
}
