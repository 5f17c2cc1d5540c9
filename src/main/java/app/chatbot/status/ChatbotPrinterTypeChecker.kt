package app.chatbot.status

import app.chatbot.ChatbotDataCache
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import printer.Printer

/**
 * Tells whether the chatbot page serves the printer: a PrinterDevice with pdrID "1" while the
 * cached chatbot data does not hide the JP page.
 */
class ChatbotPrinterTypeChecker(private val printer: Printer) {

    enum class PrinterType {
        BusinessIjPrinterForJp,
        MultipleFunctionIjPrinterForJp,
        SingleFunctionIjPrinterForJp,
        ERROR,
    }

    fun isSupported(): Boolean {
        val jp = ChatbotDataCache.chatbotData?.JP ?: return false
        return !jp.HiddenFlag && printer is PrinterDevice && printer.pdrID == "1"
    }
}
