package app.fenlabex

/**
 * A device that reports the name it carries in the cloud print service, where it has one.
 */
interface CpcPrinterDevice {
    fun isSupported(): Boolean

    fun getSupportedName(): String?
}
