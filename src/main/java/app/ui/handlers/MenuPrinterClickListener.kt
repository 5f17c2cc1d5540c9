/*
 * Forwards a click to mPrinterFunctionMenuViewModel.onEidLinkClicked, passing whatever mPrinter
 * the activity holds at the moment of the click.
 */
package app.ui.handlers

import android.view.View
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity

/**
 * Click listener for printer.
 */
class MenuPrinterClickListener(private val activity: PrinterFunctionMenuActivity) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        activity.mPrinterFunctionMenuViewModel.onEidLinkClicked(activity.mPrinter)
    }
}
