package notifier

import androidx.lifecycle.MutableLiveData
import printer.Printer

/** Announces each printer that is registered or restored. */
object PrinterAddedNotifier {
    /** The printer most recently added; observers see each addition. */
    @JvmField
    val addedPrinter = MutableLiveData<Printer>()

    @JvmStatic
    fun onPrinterAdded(printer: Printer) {
        addedPrinter.postValue(printer)
    }
}
