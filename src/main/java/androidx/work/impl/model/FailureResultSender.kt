/*
 * Holds four failure and completion callbacks for setup and printer-selection screens, chosen by
 * kind. Kind 1 asks the setup presenter to retry, and kind 2 records a status-check stage on the
 * selected printer, saves it and moves on. Kind 3 finishes a function-item flow, and any other
 * kind ends a producer channel with a Failure result.
 */
package androidx.work.impl.model

import app.printer.ui.FunctionItemClickHandler
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import printer.IjPrinter
import app.viewmodel2.EulaActivityViewModel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel

// Several callbacks share this class; [kind] selects which one runs.
public class FailureResultSender(
  @JvmField public val target: Any?,
  @JvmField public val kind: Int,
) : Function1<Any?, Any?> {
  public override fun invoke(p0: Any?): Any? {
    when (kind) {
      1 -> {
        val activity = target as SetupActivity
        // The presenter is asserted non-null, so a missing presenter throws NullPointerException.
        activity.presenter!!.onSetupRetry()
        return Unit
      }
      2 -> {
        val fragment = target as SelectFragment
        // A printer that is not an IjPrinter skips the stage update but is still saved and still
        // advances.
        val printer = fragment.selectedPrinter as? IjPrinter
        printer?.setZenleVanStatusCheckStage(3)
        fragment.mainActivity.printerRepository.savePrinter(fragment.selectedPrinter)
        fragment.proceedToNext()
        return Unit
      }
      3 -> {
        val handler = target as FunctionItemClickHandler
        handler.handleCompletion()
        return Unit
      }
      else -> {
        val e = p0 as Throwable
        val failure = EulaActivityViewModel.Result.Failure(e)
        val channel: SendChannel<Any?> = target as ProducerScope<Any?>
        // The failure is sent before the channel is closed.
        channel.trySend(failure)
        channel.close(null)
        return Unit
      }
    }
  }
}
