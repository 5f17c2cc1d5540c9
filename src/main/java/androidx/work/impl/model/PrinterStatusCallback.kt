/*
 * Holds two callbacks chosen by kind. Kind 1 moves the setup presenter to the next step. Any other
 * kind reacts to a PrinterStatus reported to the selection fragment by opening a getting-started
 * screen or by connecting the selected printer.
 */
package androidx.work.impl.model

import android.content.Intent
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.LcdSmartGettingStartActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartActivity
import printer.IjPrinter
import app.print.model.PrinterStatus

// Several callbacks share this class; [kind] selects which one runs.
public class PrinterStatusCallback(
  @JvmField public val target: Any?,
  @JvmField public val kind: Int,
) : Function1<Any?, Any?> {
  public override fun invoke(p0: Any?): Any? {
    when (kind) {
      1 -> {
        val activity = target as SetupActivity
        // A safe call is used here, so a null presenter makes this a no-op rather than a crash.
        activity.presenter?.onNextClicked()
        return Unit
      }
      else -> {
        val status = p0 as PrinterStatus?
        val fragment = target as SelectFragment
        // A null status, or any value not listed, falls through to the empty else branch and does
        // nothing.
        when (status) {
          PrinterStatus.LCD_SMART_GETTING_START -> {
            fragment.startActivity(
                Intent(fragment.requireActivity(), LcdSmartGettingStartActivity::class.java))
            return Unit
          }
          PrinterStatus.SMART_GETTING_START -> {
            // Only this screen is started for a result, under request code 105. The LCD variant
            // above returns nothing to the fragment.
            fragment.startActivityForResult(
                Intent(fragment.requireActivity(), SmartGettingStartActivity::class.java), 105)
            return Unit
          }
          PrinterStatus.SETUP_COMPLETED,
          PrinterStatus.SETUP_ALREADY_COMPLETED -> {
            val printer = fragment.selectedPrinter
            // Only an IjPrinter is flagged as set up and saved. Any printer is connected
            // afterwards, and a null selectedPrinter throws at the !!.
            if (printer is IjPrinter) {
              printer.setIsSetupCompleted(true)
              fragment.mainActivity.printerRepository.savePrinter(fragment.selectedPrinter)
            }
            fragment.mainActivity.printerRepository.connect(fragment.selectedPrinter!!)
          }
          PrinterStatus.SELECTED,
          PrinterStatus.ALREADY_SELECTED -> {
            fragment.mainActivity.printerRepository.connect(fragment.selectedPrinter!!)
          }
          else -> {}
        }
        return Unit
      }
    }
  }
}
