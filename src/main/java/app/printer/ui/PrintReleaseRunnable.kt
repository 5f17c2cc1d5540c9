/*
 * Runs the print release step for a given AuthStatus on behalf of the presenter. The two start
 * statuses, START_ON_APP and START_ON_SETTINGS, do identical work: they block "printRelease",
 * record the feature, release the helper, log the event and open MainActivity on the print release
 * screen. The retry, model and error statuses each show one alert under the shared tag
 * "TOP_PRINT_RELEASE_ALERT_TAG" with its own message. Whichever branch runs, the
 * "deviceCommunicating" block key is removed at the end.
 */
package app.printer.ui

import android.content.Intent
import app.analytics.AnalyticsLogger
import app.auth.AuthStatus
import app.blocking.BlockKeyManager
import app.presenter.ConfigMapper
import app.print3.FeatureKey
import app.printer4.PrintHelper
import app.printer.select2.ActivityActionRunnable
import l7.ScreenRouter
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity
import device.session.RemotePrinter
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class PrintReleaseRunnable(
    val type: AuthStatus,
    val printer: RemotePrinter,
    val presenter: FunctionItemClickHandler
) : Runnable {

    override fun run() {
        val key = ScreenRouter.ScreenType.PRINT_RELEASE
        val activity = presenter.getActivity()

        when (type) {
            AuthStatus.START_ON_APP -> {
                BlockKeyManager.addBlockKey("printRelease")
                PrintHelper.printWithDefault(FeatureKey.SHOW_PRINT_RELEASE)
                PrintHelper.release()
                AnalyticsLogger.logEventWithDevice("print_release_show", printer)

                val intent = Intent()
                intent.setClass(activity, MainActivity::class.java)
                intent.putExtra("next_fragment", key)
                // The result for request code 200 comes back to this activity.
                // ActivityActionRunnable with code 2 is then queued on the UI thread.
                activity.startActivityForResult(intent, 200)
                activity.runOnUiThread(ActivityActionRunnable(activity, 2))
            }
            AuthStatus.RETRY -> {
                // Each alert branch passes the presenter twice along with the shared tag, and the
                // branches differ only in the message string resource.
                ConfigMapper.dispatch(presenter, presenter, "TOP_PRINT_RELEASE_ALERT_TAG", R.string.MID_ERROR_AUTHENTICATION_ERROR)
            }
            AuthStatus.MODEL_PDL -> {
                ConfigMapper.dispatch(presenter, presenter, "TOP_PRINT_RELEASE_ALERT_TAG", R.string.MID_PDL_INTERFACE)
            }
            AuthStatus.MODEL_LIMIT -> {
                ConfigMapper.dispatch(presenter, presenter, "TOP_PRINT_RELEASE_ALERT_TAG", R.string.MID_ERROR_PRINTER_IS_NOT_SUPPORTED_FUNCTION)
            }
            AuthStatus.START_ON_SETTINGS -> {
                BlockKeyManager.addBlockKey("printRelease")
                PrintHelper.printWithDefault(FeatureKey.SHOW_PRINT_RELEASE)
                PrintHelper.release()
                AnalyticsLogger.logEventWithDevice("print_release_show", printer)

                val intent = Intent()
                intent.setClass(activity, MainActivity::class.java)
                intent.putExtra("next_fragment", key)
                activity.startActivityForResult(intent, 200)
                activity.runOnUiThread(ActivityActionRunnable(activity, 2))
            }
            AuthStatus.ERROR -> {
                ConfigMapper.dispatch(presenter, presenter, "TOP_PRINT_RELEASE_ALERT_TAG", R.string.MID_ERROR_ON_NETWORK_CTRL_COMPLETION_MESSAGE)
            }
            AuthStatus.ERROR_ON_PRINTER -> {
                ConfigMapper.dispatch(presenter, presenter, "TOP_PRINT_RELEASE_ALERT_TAG", R.string.MID_ERROR_ON_NETWORK_CTRL_COMPLETION_MESSAGE_ON_PRINTER)
            }
        }

        // This runs after every branch, including the alert ones, so the communicating block is
        // lifted whether or not print release starts.
        BlockKeyManager.removeBlockKey("deviceCommunicating")
    }
}
