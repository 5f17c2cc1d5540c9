/*
 * Opens SearchPrinterActivity with a copy of the intent that started the current activity. The
 * copy records whether the dialog was shown in an error case.
 */
package app.printer.select2

import android.content.DialogInterface
import app.print.intent.PrintIntentHelper
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class SearchPrinterClickListener(
    private val fragment: SelectFragment,
    private val calledOnError: Boolean
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val activity = fragment.requireActivity()
        val sourceIntent = activity.intent
        val newIntent = PrintIntentHelper.copyIntent(sourceIntent)
        newIntent.setClass(fragment.requireActivity(), SearchPrinterActivity::class.java)
        // The extra is written in both branches, so called_on_error_case always holds
        // calledOnError explicitly and never relies on a default.
        if (calledOnError) {
            newIntent.putExtra("called_on_error_case", true)
        } else {
            newIntent.putExtra("called_on_error_case", false)
        }
        fragment.startActivity(newIntent)
    }
}
