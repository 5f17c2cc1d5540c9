/*
 * One class plays several callback roles, chosen by the runtime type of rc. As a Single source, it
 * maps a ConnectionState to a setup-guide PrinterStatus. As a Consumer, it restarts VelvaNex when
 * it receives true. As an action callback, it opens the EPP editor by URI or offers to install it.
 * As an activity-result callback, it starts login once the service agreement is accepted. Each
 * method casts rc to a different type, so an instance serves only the role that its rc matches.
 */
package printer.flow

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.viewModelScope
import app.dialog.AlertDialogBuilder
import app.print.model.ConnectionState
import app.print.model.PrinterStatus
import app.printer.notify.PrinterSettings
import app.printer.ui.FunctionItemClickHandler
import app.ui.handlers.DialogActionListener2
import app.ui.handlers.EmptyDialogClickListenerB
import app.viewmodel2.onLoginClick
import app.viewmodel2.PrinterViewModel2
import app.agreement.AgreementManager
import app.agreement.AgreementState
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.MenuFragment
import kotlinx.coroutines.launch

class EppeLaunchCallback(
        @JvmField val rc: Any?) : SingleOnSubscribe<PrinterStatus>, Consumer<Any>, ActivityResultCallback<ActivityResult>, PrinterConnectActivity.ActionCallback {

    override fun subscribe(downstream: SingleEmitter<PrinterStatus>) {
        // states are matched by their declaration order
        when ((rc as ConnectionState).ordinal) {
            // Ordinals 0 and 3 need no guide and ordinal 1 needs the setup guide. Ordinal 2, or
            // any ordinal above 4, reaches the error branch.
            0, 3 -> {
                downstream.onSuccess(PrinterStatus.UNNECESSARY_SETUP_GUIDE)
            }
            1 -> {
                downstream.onSuccess(PrinterStatus.NECESSARY_SETUP_GUIDE)
            }
            4 -> {
                downstream.onSuccess(PrinterStatus.NECESSARY_LCD_SETUP_GUIDE)
                downstream.onSuccess(PrinterStatus.NECESSARY_SETUP_GUIDE)
            }
            else -> {
                // Subscribers receive this failure through onError; it is not thrown to the
                // caller.
                downstream.onError(IllegalStateException("connection error"))
            }
        }
    }

    override fun accept(t: Any) {
        val displayState = t as Boolean
        val viewModel = rc as PrinterViewModel2
        // A false state does nothing. On true, polling and the running VelvaNex are both disposed
        // before VelvaNex starts again.
        if (displayState) {
            viewModel.disposePolling()
            viewModel.disposeVelvaNex()
            viewModel.startVelvaNex()
        }
    }

    override fun dispatch() {
        val handler = rc as FunctionItemClickHandler
        val curPr = handler.currentPrinter
        val mActivity = handler.activity
        // The launch and the "installed" history share one try block. If openIntent lets
        // ActivityNotFoundException escape, no "installed" entry is recorded; the "not installed"
        // entry and the install dialog follow instead.
        try {
            // The editor is addressed by a custom-scheme URI sent with ACTION_SEND, so an
            // installed app that handles that scheme must resolve it.
            val scheme = "canonijeppeditor://eppeditor?version=133"
            val uri = Uri.parse(scheme)
            mActivity.openIntent(Intent(Intent.ACTION_SEND, uri), "LaunchEPPE")
            val settings = PrinterSettings.getInstance()
            // The history entry records the model display name of the printer that was current
            // when the item was clicked.
            settings.addHistory(1, "ShowTopEPPEditorInstalled", PrinterSettings.getModelDisplayName(curPr))
            settings.initStorage()
        } catch (ignored: ActivityNotFoundException) {
            // The positive button passes the handler to DialogActionListener2 with code 2, and
            // cancel uses an empty listener. The history is written before the dialog appears.
            val installEppeDialogBase: Dialog = AlertDialogBuilder(mActivity)
                    .setTitle(null)
                    .setMessage(mActivity.getString(R.string.msg_install_eppe_text))
                    .setPositiveButton(R.string.button_go_to_market_text, DialogActionListener2(handler, 2))
                    .setNegativeButton(R.string.button_cancel_text, EmptyDialogClickListenerB())
                    .create()
            val settings = PrinterSettings.getInstance()
            settings.addHistory(1, "ShowTopEPPEditorNotInstall", PrinterSettings.getModelDisplayName(curPr))
            settings.initStorage()
            installEppeDialogBase.show()
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        result as ActivityResult
        val fragment = rc as MenuFragment
        val viewModel = fragment.viewModel
        // Neither the result code nor the result data is inspected. Login launches in the view
        // model's scope only when the service agreement is AGREE, and that scope is cancelled when
        // the view model is cleared.
        if (AgreementState.AGREE == AgreementManager.serviceAgreement) {
            val coroutineScope = viewModel.viewModelScope
            coroutineScope.launch { viewModel.onLoginClick() }
        }
    }
}
