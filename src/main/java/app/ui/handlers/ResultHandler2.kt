/*
 * Callback that turns an outcome into UI. It retries setup on SetupActivity, or saves the printer
 * and shows the account dialog on SelectFragment. For an AoaResult, it shows a message dialog or
 * launches a browser through FunctionItemClickHandler's activity.
 */
package app.ui.handlers

import android.os.Bundle

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import printer.IjPrinter
import app.printer.dialog.NavigateMyAccountDialog
import app.dialog3.ArgsMessageDialogFragment
import app.aoa.AoaResult
import app.printer.ui.FunctionItemClickHandler

/**
 * fragment 0 retries setup, 2 opens the account dialog, any other
 * value reports an AoaResult. outer and p1 must match the branch or the casts throw.
 */
class ResultHandler2(private val outer: Any, private val fragment: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        if (fragment == 0) {
            val a = outer as SetupActivity
            // -2 equals DialogInterface.BUTTON_NEGATIVE, the same value StateAction passes by
            // name.
            a.presenter!!.onRetryRequested(-2)
            return Unit
        }
        if (fragment == 2) {
            val f = outer as SelectFragment
            // Safe cast: a printer that is not an IjPrinter skips the stage update but is still
            // saved below.
            val printer = f.printer as? IjPrinter
            // The stage is set before savePrinter, so the stored printer carries stage 2.
            printer?.setZenleVanStatusCheckStage(2)
            val a = f.mainActivity
            a.printerRepository.savePrinter(f.printer)
            // The dialog is shown only when nothing of type NavigateMyAccountDialog holds that
            // tag, so repeated calls do not stack copies.
            if (f.childFragmentManager.findFragmentByTag("navigate_my_account") !is NavigateMyAccountDialog) {
                NavigateMyAccountDialog().show(f.childFragmentManager, "navigate_my_account")
            }
            return Unit
        }

        // fragment == else (3)
        val ur = p1 as AoaResult
        val ph = outer as FunctionItemClickHandler
        val s = ph.activity
        val fm = s.supportFragmentManager
        // Every message branch shows ArgsMessageDialogFragment under the same tag,
        // "connect_id_error_dialog"; Success shows nothing.
        when (ur) {
            is AoaResult.Success -> {  }
            is AoaResult.NotifyError -> {
                // NotifyError and NotifyRejected build the same message: the printer label
                // formatted into one string resource.
                val msg = s.getString(R.string.result_handler2_message)
                val uuid = ph.getPrinterLabel(ur.printer)
                // String.format uses the default locale, and the label is the only argument given
                // to the template.
                val finalMsg = String.format(msg, uuid)
                val dlg = ArgsMessageDialogFragment()
                val bundle = Bundle()
                // Here the key holds a formatted String, while the Cancelled, auth and proxy
                // branches put an Int resource id under the same key.
                bundle.putString("key_args_message_id", finalMsg)
                dlg.setArguments(bundle)
                dlg.show(fm, "connect_id_error_dialog")
            }
            is AoaResult.NotifyRejected -> {
                val msg = s.getString(R.string.result_handler2_message)
                val uuid = ph.getPrinterLabel(ur.printer)
                val finalMsg = String.format(msg, uuid)
                val dlg = ArgsMessageDialogFragment()
                val bundle = Bundle()
                bundle.putString("key_args_message_id", finalMsg)
                dlg.setArguments(bundle)
                dlg.show(fm, "connect_id_error_dialog")
            }
            is AoaResult.Cancelled -> {
                val dlg = ArgsMessageDialogFragment()
                val bundle = Bundle()
                bundle.putInt("key_args_message_id", R.string.result_handler2_message_4c9)
                dlg.setArguments(bundle)
                dlg.show(fm, "connect_id_error_dialog")
            }
            is AoaResult.AuthError, AoaResult.AuthRequired, AoaResult.OtherError -> {
                val dlg = ArgsMessageDialogFragment()
                val bundle = Bundle()
                bundle.putInt("key_args_message_id", R.string.result_handler2_message_4dc)
                dlg.setArguments(bundle)
                dlg.show(fm, "connect_id_error_dialog")
            }
            is AoaResult.OpenBrowser -> {
                // OpenBrowser shows no dialog and passes an empty query suffix, unlike
                // ActionHandler's "&target=inapp".
                ph.navigationHelper.openUrlWithQuery(ur.url, "LaunchBrowser", "")
            }
            is AoaResult.ProxyError -> {
                val dlg = ArgsMessageDialogFragment()
                val bundle = Bundle()
                bundle.putInt("key_args_message_id", R.string.result_handler2_message_5cb)
                dlg.setArguments(bundle)
                dlg.show(fm, "connect_id_error_dialog")
            }
            is AoaResult.PrinterBusy -> {
                // PrinterBusy uses its own template but formats the label the same way as the
                // notify branches.
                val msg = s.getString(R.string.result_handler2_message_63c)
                val uuid = ph.getPrinterLabel(ur.printer)
                val finalMsg = String.format(msg, uuid)
                val dlg = ArgsMessageDialogFragment()
                val bundle = Bundle()
                bundle.putString("key_args_message_id", finalMsg)
                dlg.setArguments(bundle)
                dlg.show(fm, "connect_id_error_dialog")
            }
        }
        return Unit
    }
}
