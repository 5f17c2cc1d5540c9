package app.printer.select2

import app.viewmodel2.SelectFragmentViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Tells that the printer has an error, with its support code when the event resolves one.
 */
class ConfirmEventRunnable(
    private val fragment: SelectFragment,
    private val event: SelectFragmentViewModel.ChatbotEvent.ShowPrinterErrorDialog
) : Runnable {
    override fun run() {
        val message = fragment.getString(R.string.msg_chat_printer_error)
        val code = event.errorCodeArgs?.resolveSupportCode()
        fragment.showMessageDialog(if (code == null) message else message + "\n" + fragment.getString(R.string.n17_17_error_code, code))
    }
}
