/*
 * Opens a rename dialog on a long press of an IjPrinter, CpnpPrinter, EPPrinter or
 * PrintServerDeviceInfo row, after logging a ChangePrinterName screen view. The dialog's custom
 * layout holds an EditText prefilled with the printer's nickname. Its OK button passes the row
 * position to RenamePrinterClickListener, and Cancel only closes the dialog. Rows of other types
 * get no dialog.
 */
package app.printer.select2

import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import app.analytics.AnalyticsLogger
import app.dialog.AlertDialogBuilder
import app.obratia.PrinterDevice as CpnpPrinter
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.PrinterSelectFragment
import printer.IjPrinter
import app.printer.discovery2.PrinterDeviceInfo as EPPrinter
import app.printer.discovery2.PrintServerDeviceInfo

class PrinterListItemLongClickListener(
    val fragment: PrinterSelectFragment
) : AdapterView.OnItemLongClickListener {

    @Suppress("DEPRECATION")
    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        val printer = fragment.mPrinterList[position]
        when (printer) {
            is IjPrinter, is CpnpPrinter, is EPPrinter, is PrintServerDeviceInfo -> {
                // 計測
                AnalyticsLogger.logScreenView("ChangePrinterName")

                // プリンター名変更ダイアログ
                val builder = AlertDialogBuilder(fragment.requireActivity())
                    .setMessage(R.string.p4_change_printer_name)
                    .setPositiveButton(R.string.ok, RenamePrinterClickListener(fragment, position))
                    .setNegativeButton(R.string.cancel, null)
                val alertDialog = builder.create()
                val inflater = LayoutInflater.from(fragment.requireActivity())

                // ダイアログに表示するレイアウト
                val customLayout = inflater.inflate(R.layout.dialog_registration_change_printer_name, null)

                // EditText を取得
                val editText = customLayout.findViewById<EditText>(R.id.editTextPrinterName)!!
                // Each type is matched on its own because nickname is read from each type's own
                // property. Any other type would leave the field empty.
                when(val selectedItem = fragment.mPrinterList[position]){
                    is IjPrinter -> {
                        editText.setText(selectedItem.nickname)
                    }
                    is CpnpPrinter -> {
                        editText.setText(selectedItem.nickname)
                    }
                    is EPPrinter -> {
                        editText.setText(selectedItem.nickname)
                    }
                    is PrintServerDeviceInfo -> {
                        editText.setText(selectedItem.nickname)
                    }
                    else -> {}
                }
                // RenamePrinterClickListener later finds editTextPrinterName through the dialog,
                // so this layout must be the dialog's view and keep that id.
                alertDialog.setView(customLayout, 0, 0, 0, 0)
                alertDialog.show()
            }
            else -> {}
        }
        // Returns true for every row, including types that get no dialog, so the long press is
        // always reported as consumed.
        return true
    }
}
