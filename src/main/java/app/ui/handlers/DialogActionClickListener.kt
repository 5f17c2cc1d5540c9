/*
 * Dialog button listener whose variant picks the action on the untyped target; the dialog and
 * pressed-button arguments are not used.
 */
package app.ui.handlers

import android.content.DialogInterface
import app.analytics.AnalyticsLogger
import app.printer.flow.HomeTrigger
import app.viewmodel2.EventViewModel2
import app.viewmodel2.SelectFragmentViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CreativeParkContentsDownloadActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class DialogActionClickListener(private val target: Any, private val variant: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (variant) {
            // Runs the optional download callback; when it is null the click does nothing.
            0 -> (target as CreativeParkContentsDownloadActivity.ConfirmDialog).downloadCallback?.invoke()
            // postValue may be called from any thread and delivers null to the logout LiveData's
            // observers on the main thread.
            1 -> (target as EventViewModel2).logoutEventMutable.postValue(null)
            else -> {
                val confirmDialog = target as SelectFragment.PrinterConfirmDialog
                AnalyticsLogger.logDialogButtonTap("InAppChatFlowSelectPrinter", "yes")
                // Reading viewModelLazy.value creates the view model on first access.
                with(confirmDialog.viewModelLazy.value) {
                    val printer = confirmDialog.printer
                    // When isSupportCpcVersion is true for the printer, only the
                    // update-recommendation event is sent; otherwise a launch request starts with
                    // the QrFaq trigger and a null third argument.
                    if (SelectFragmentViewModel.isSupportCpcVersion(printer)) sendEvent(SelectFragmentViewModel.ChatbotEvent.ShowRecommendAppVersionUpdateDialog()) else startLaunchRequest(printer, HomeTrigger.QrFaq, null)
                }
            }
        }
    }
}
