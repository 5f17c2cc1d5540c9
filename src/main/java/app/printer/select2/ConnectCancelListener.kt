/*
 * Dialog button handler that aborts an in-progress connection. It cancels the callbacks of the
 * shared device search session if one exists, logs a connect_cancel_in_app event, and then posts
 * the cancel event to the view model.
 */
package app.printer.select2

import android.content.DialogInterface
import app.analytics.AnalyticsLogger
import app.viewmodel2.SevenTextViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class ConnectCancelListener(private val viewModel: SevenTextViewModel) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val connecting = SelectFragment.deviceSearchSession
        if (connecting != null) {
            connecting.callbacks?.cancel()
        }
        AnalyticsLogger.logSetupApConnect("connect_cancel_in_app", "top")
        viewModel.connectCancelEvent.postValue(null)
    }
}
