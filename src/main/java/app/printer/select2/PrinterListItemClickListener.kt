/*
 * Handles taps in the printer selection list. EPPrinter and PrintServerDeviceInfo rows are
 * selected at once. Other rows are selected at once too unless the fragment is in trimming mode,
 * where the current paper size must first be applicable to them. When that check fails, a yes/no
 * dialog handled by ClearTrimmingAction is shown and the selection is left unchanged. Otherwise
 * selectedPosition is recomputed by MAC address.
 */
package app.printer.select2

import android.view.View
import android.widget.AdapterView
import app.dialog3.DialogUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.PrinterSelectFragment
import printer.IjPrinter
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import app.printer.discovery2.PrinterDeviceInfo as EPPrinter
import app.printer.discovery2.PrintServerDeviceInfo

class PrinterListItemClickListener(
    val fragment: PrinterSelectFragment
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // 未対応ダイアログを表示した場合は true を返す。
        fun checkIsSelectedItem(position: Int): Boolean {
            // Re-checks the previously selected row, so the list keeps showing the old choice
            // while the check and any dialog are pending.
            fragment.listView!!.setItemChecked(fragment.selectedPosition, true)
            val currentDevice = fragment.registrar.getSelectedPrinter()
            // The paper size comes from the registered printer, so anything but an IjPrinter there
            // is treated as an internal error.
            if (currentDevice !is IjPrinter) throw InternalError("Current Printer must be IjPrinter.")
            val currentSize = currentDevice.imgPrintPaperSize

            val context = fragment.context
            val printer = fragment.mPrinterList[position]

            // 現在の印刷用紙サイズで印刷サイズが指定可能かチェックする。
            val trim: Boolean =
                when (printer) {
                    is IjCsPrinterExtension -> {
                        // trim is the negation of the apply call. The IjCsPrinterExtension branch
                        // is tested first, so a printer matching both types uses
                        // applyTrimmingSize. Any other type sets trim to true.
                        !IjCsPrinterExtension.applyTrimmingSize(context, printer, currentSize)
                    }
                    is IjPrinter -> {
                        !IjPrinter.updatePaperSize(context, printer, currentSize)
                    }
                    else -> true
                }

            if (trim) {
                val yesNoDialog = DialogUtils.createYesNoDialog(
                    context,
                    context!!.resources.getString(R.string.p4_guide_21),
                    ClearTrimmingAction(fragment, position)
                )
                yesNoDialog.show()
                return true
            }
            return false
        }

        val printer = fragment.mPrinterList[position]
        when (printer) {
            is EPPrinter, is PrintServerDeviceInfo -> {
                fragment.selectPrinter(position)
            }
            else -> {
                if (fragment.flgTrimming) {
                    // トリミング選択中の場合はトリミングが指定できるチェックを行う。
                    if (checkIsSelectedItem(position)) return
                }
                fragment.selectPrinter(position)
            }
        }
        if (printer != null) {
            val macAddress = printer.macAddress
            // Reset to -1, then set to the first index whose macAddress equals the tapped
            // printer's. If tapped row 2 shares its MAC with row 0, selectedPosition becomes 0. If
            // no row matches, it stays -1.
            fragment.selectedPosition = -1
            for (i in fragment.mPrinterList.indices) {
                if (macAddress == fragment.mPrinterList[i].macAddress) {
                    fragment.selectedPosition = i
                    break
                }
            }
        }
    }
}
