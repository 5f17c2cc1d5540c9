/*
 * Applies a new nickname when the rename dialog's OK is pressed. The text is read back from the
 * dialog and written to the printer at the stored row position. The printer is then passed to
 * registrar.connect, and the name is copied into the adapter's name list before the list redraws.
 */
package app.printer.select2

import android.content.DialogInterface
import android.widget.EditText
import app.obratia.PrinterDevice as CpnpPrinter
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.PrinterSelectFragment
import printer.IjPrinter
import app.printer.discovery2.PrinterDeviceInfo as EPPrinter
import app.printer.discovery2.PrintServerDeviceInfo
import android.app.AlertDialog

class RenamePrinterClickListener(
    val fragment: PrinterSelectFragment,
    val position: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The dialog must be an android.app.AlertDialog containing editTextPrinterName, otherwise
        // the cast or the !! throws.
        val alertDialog = dialog as AlertDialog
        val editText = alertDialog.findViewById<EditText>(R.id.editTextPrinterName)!!
        val name = editText.text.toString()

        // An empty name leaves the printer and list unchanged, while a name of only spaces is
        // accepted.
        if (name == "") return

        when (val printer = fragment.mPrinterList[position]) {
            is IjPrinter -> {
                printer.nickname = name
                fragment.registrar.connect(printer)
            }
            is CpnpPrinter -> {
                printer.nickname = name
                fragment.registrar.connect(printer)
            }
            is EPPrinter -> {
                printer.nickname = name
                fragment.registrar.connect(printer)
            }
            is PrintServerDeviceInfo -> {
                printer.nickname = name
                fragment.registrar.connect(printer)
            }
            else -> {}
        }

        fragment.adapter!!.nameList.set(position,name)
        fragment.adapter!!.notifyDataSetChanged()
    }
}
