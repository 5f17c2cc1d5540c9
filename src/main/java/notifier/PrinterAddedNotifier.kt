package notifier

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import printer.Printer

/** Announces each printer that is registered or restored. */
object PrinterAddedNotifier {
    /** The printer most recently added; observers see each addition. */
    @JvmField
    val addedPrinter = MutableLiveData<Printer>()

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun onPrinterAdded(printer: Printer) {
        mainHandler.post { addedPrinter.value = printer }
    }
}
