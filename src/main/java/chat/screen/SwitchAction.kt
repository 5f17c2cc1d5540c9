package chat.screen

import androidx.lifecycle.ViewModelProvider
import app.viewmodel2.SelectFragmentViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Shared action wrapper, selected by [actionKind]:
 *   0 -> invokes the [CloseChatbotLambda] target
 *   1 -> finishes the [PrinterConnectActivity] target, if any
 *   else -> obtains the [SelectFragmentViewModel] of the [SelectFragment] target
 */
class SwitchAction(
  private val target: Any,
  private val actionKind: Int,
) : () -> Any {
  /**
   * The cast of target must match actionKind; a mismatch throws ClassCastException at call time.
   */
  override fun invoke(): Any = when (actionKind) {
    0 -> { (target as CloseChatbotLambda).invoke(); Unit }
    // A null activity is skipped without error; the branch yields Unit.
    1 -> { (target as PrinterConnectActivity?)?.finish(); Unit }
    else -> {
      val fragment = target as SelectFragment
      // Only this branch returns a real value, the view model; the other two return Unit.
      ViewModelProvider(
        fragment,
        fragment.printerListViewModelFactory,
      ).get(SelectFragmentViewModel::class.java)
    }
  }
}
