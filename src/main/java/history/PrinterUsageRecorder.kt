package history

import android.content.Context
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import printer.Printer

/** Counts the finished print jobs of each printer, keyed by its MAC address. */
class PrinterUsageRecorder private constructor() {

    fun recordPrint(printer: Printer?) {
        val key = printer?.macAddress ?: return
        val preferences = MyApplication.getAppContext().getSharedPreferences("printer_usage", Context.MODE_PRIVATE)
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply()
    }

    companion object {
        private val instance = PrinterUsageRecorder()

        @JvmStatic
        fun getInstance(): PrinterUsageRecorder = instance
    }
}
