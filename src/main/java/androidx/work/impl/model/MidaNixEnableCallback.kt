/*
 * Holds the enable-side counterparts of the MidaNix and setup callbacks, chosen by kind. Kind 1
 * asks the setup presenter to retry with the negative-button code, and kind 2 reports the positive
 * dialog button. Kind 3 advances the printer selection, and any other kind dismisses the
 * function-item flow.
 */
package androidx.work.impl.model

import android.content.DialogInterface
import app.analytics.AnalyticsLogger
import app.dialog3.MidaNixAgreementDialog
import app.printer.ui.FunctionItemClickHandler
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

// Several callbacks share this class; [kind] selects which one runs.
public class MidaNixEnableCallback(
  @JvmField public val target: Any?,
  @JvmField public val kind: Int,
) : Function1<Any?, Any?> {
  public override fun invoke(p0: Any?): Any? {
    when (kind) {
      1 -> {
        val activity = target as SetupActivity
        // DialogInterface.BUTTON_NEGATIVE is the platform constant -2, passed as the button that
        // triggered the retry.
        activity.presenter!!.onRetryRequested(DialogInterface.BUTTON_NEGATIVE)
        return Unit
      }
      2 -> {
        val isChecked = p0 as Boolean
        val dialog = target as MidaNixAgreementDialog
        // This follows the same order as the disable path: log, then notify with POSITIVE and the
        // checkbox state, then dismiss.
        AnalyticsLogger.logDialogButtonTap("MidaNixAgreementGuideDialog", "enable")
        MidaNixAgreementDialog.notifyResult(dialog, MidaNixAgreementDialog.ButtonType.POSITIVE,
            isChecked)
        dialog.dismiss()
        return Unit
      }
      3 -> {
        val fragment = target as SelectFragment
        fragment.proceedToNext()
        return Unit
      }
      else -> {
        val handler = target as FunctionItemClickHandler
        handler.handleDismiss()
        return Unit
      }
    }
  }
}
