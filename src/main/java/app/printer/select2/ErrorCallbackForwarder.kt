package app.printer.select2

/**
 * Holds the fragment that the printer list adapter reads its printers from.
 */
class ErrorCallbackForwarder {

    var delegate: Any? = null
}
