/*
 * Holds three callbacks chosen by kind. Kind 1 continues setup with false, and kind 2 records and
 * reports the negative button of the MidaNix agreement dialog. Any other kind turns a
 * PpclProcessingViewModel.ConnectError into an error dialog.
 */
package androidx.work.impl.model

import app.analytics.AnalyticsLogger
import android.os.Bundle
import app.dialog3.ArgsMessageDialogFragment
import app.dialog3.MidaNixAgreementDialog
import app.printer.ui.FunctionItemClickHandler
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import app.viewmodel2.PpclProcessingViewModel

// Several callbacks share this class; [kind] selects which one runs.
public class MidaNixDisableCallback(
  @JvmField public val target: Any?,
  @JvmField public val kind: Int,
) : Function1<Any?, Any?> {
  public override fun invoke(p0: Any?): Any? {
    when (kind) {
      1 -> {
        val activity = target as SetupActivity
        // Passing false to onContinue is what separates this from the enable path, which retries
        // instead.
        activity.presenter!!.onContinue(false)
        return Unit
      }
      2 -> {
        val isChecked = p0 as Boolean
        val dialog = target as MidaNixAgreementDialog
        // Analytics is logged before the result is delivered. The dialog is dismissed last, so
        // notifyResult still receives a live dialog along with the checkbox state.
        AnalyticsLogger.logDialogButtonTap("MidaNixAgreementGuideDialog", "disable")
        MidaNixAgreementDialog.notifyResult(dialog, MidaNixAgreementDialog.ButtonType.NEGATIVE,
            isChecked)
        dialog.dismiss()
        return Unit
      }
      else -> {
        val error = p0 as PpclProcessingViewModel.ConnectError
        val handler = target as FunctionItemClickHandler
        val activity = handler.activity
        val supportFragmentManager = activity.supportFragmentManager
        // Rejected and Failed build the same argument dialog and differ only in their string
        // resource. Both fill the resource's placeholder with the display name of error.value and
        // show the dialog under the tag "connect_id_error_dialog". Generic uses a fixed message.
        when (error) {
          is PpclProcessingViewModel.ConnectError.Rejected -> {
            val string = activity.getString(R.string.connect_id_rejected_message)
            // String.format uses the default locale. A resource with no placeholder leaves the
            // name out.
            val message = String.format(string, handler.getDisplayName(error.value))
            val dialog = ArgsMessageDialogFragment()
            val bundle = Bundle()
            bundle.putString("key_args_message_id", message)
            dialog.arguments = bundle
            dialog.show(supportFragmentManager, "connect_id_error_dialog")
          }
          is PpclProcessingViewModel.ConnectError.Failed -> {
            val string = activity.getString(R.string.result_handler2_message_63c)
            val message = String.format(string, handler.getDisplayName(error.value))
            val dialog = ArgsMessageDialogFragment()
            val bundle = Bundle()
            bundle.putString("key_args_message_id", message)
            dialog.arguments = bundle
            dialog.show(supportFragmentManager, "connect_id_error_dialog")
          }
          is PpclProcessingViewModel.ConnectError.Generic -> handler.showMessageDialog(R.string.connect_id_error_message)
          else -> throw NoWhenBranchMatchedException()
        }
        return Unit
      }
    }
  }
}
