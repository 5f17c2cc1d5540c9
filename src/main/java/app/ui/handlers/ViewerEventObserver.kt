/*
 * Reacts to observed values in one of two modes chosen by kind. Kind 0 ignores the value and has
 * the SearchPrinterActivity's presenter connect. Any other kind treats the value as a
 * ViewerViewModel.UiState and the activity as a ViewerActivity, then drives dialogs from the
 * progress. Loading and Failure both post the initial UI and, if no fragment tagged "dialog" is
 * present, show a progress or message dialog on the UI thread.
 */
package app.ui.handlers

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import app.dialog3.ShowProgressRunnable
import app.eula.MessageRunnable
import app.viewmodel2.ViewerViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity

class ViewerEventObserver(
    private val activity: PrinterConnectActivity,
    private val kind: Int
) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        when (kind) {
            0 -> (activity as SearchPrinterActivity).presenter.onConnect()
            else -> {
                // These casts throw ClassCastException when kind does not match the activity type
                // or the value type.
                val uiState = t as ViewerViewModel.UiState
                val viewerActivity = activity as ViewerActivity
                val progress = uiState.progress
                if (progress is ViewerViewModel.Progress.Loading) {
                    viewerActivity.postInitialUi()
                    val message = progress.message
                    // The tag check keeps a second dialog from stacking on one already shown.
                    if (viewerActivity.supportFragmentManager.findFragmentByTag("dialog") == null) {
                        viewerActivity.runOnUiThread(ShowProgressRunnable(viewerActivity, message))
                    }
                }
                if (progress is ViewerViewModel.Progress.Failure) {
                    viewerActivity.postInitialUi()
                    val message = progress.message
                    if (viewerActivity.supportFragmentManager.findFragmentByTag("dialog") == null) {
                        viewerActivity.runOnUiThread(MessageRunnable(viewerActivity, message))
                    }
                } else if (progress is ViewerViewModel.Progress.Done) {
                    // Done closes the progress dialog 100 ms later on the main looper.
                    Handler(Looper.getMainLooper()).postDelayed(SwitchingRunnable(viewerActivity, 0), 100L)
                }
            }
        }
    }
}
