/*
 * Handles the "no" button of the in-app chat printer confirmation. It logs the tap and a cancel
 * result, not_use_selected_printer, for the dialog's printer. It then shows a follow-up message
 * dialog whose OK button is handled by DialogActionListener2.
 */
package app.printer.select2

import android.content.DialogInterface
import app.analytics.AnalyticsLogger
import app.printer.flow.HomeTrigger
import app.ui.handlers.DialogActionListener2
import app.dialog.AlertDialogBuilder
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class InAppChatDeclineListener(
    private val dialog: SelectFragment.PrinterConfirmDialog,
    private val activity: PrinterConnectActivity
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        AnalyticsLogger.logDialogButtonTap("InAppChatFlowSelectPrinter", "no")
        AnalyticsLogger.logInAppChatbotFlowResult(
            this.dialog.printer,
            "cancel",
            "not_use_selected_printer",
            HomeTrigger.QrFaq
        )
        // The message is qr_reg_printer_list used as a format pattern, with
        // common_explain_other_printers as its argument. Both strings are read from the
        // confirmation dialog, while the new dialog is built on the activity.
        AlertDialogBuilder(activity)
            .setMessage(String.format(this.dialog.getString(R.string.qr_reg_printer_list), this.dialog.getString(R.string.common_explain_other_printers)))
            .setPositiveButton(R.string.dialog_ok, DialogActionListener2(activity, 1))
            .show()
    }
}
