package app.cpc2

/**
 * State of the printer's service registration work shown over the printer menu.
 */
class PrinterStatusHolder {
    sealed interface PrinterStatus {
        /** Nothing has been asked yet. */
        data object Initial : PrinterStatus
        data object Idle : PrinterStatus
        /** Work of the given kind is running. */
        data class InProgress(val kind: Kind) : PrinterStatus
        data object Finished : PrinterStatus
        data object Failed : PrinterStatus
    }

    /** What is in progress; the order is the one the menu's texts follow. */
    enum class Kind { REGISTERING, UNREGISTERING, CONNECTING }
}
