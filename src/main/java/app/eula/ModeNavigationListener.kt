/*
 * One class serves three callbacks, and each one casts target and argument to its own types. As a
 * dismiss callback (EulaLaunchTask, EulaActivity) it passes the activity's mIntentSetting to
 * dispatchResult. As an Action (PrinterConnector, PrinterDevice) it performs the usage flag for
 * the device. As a button state listener (AppolonCopyAction, FunctionItemClickHandler) it opens
 * MainActivity at a copy, send or fax screen. Each instance must only be invoked through the
 * callback matching the objects it was built with, because any other call throws
 * ClassCastException.
 */
package app.eula

import android.content.Intent
import app.dialog3.DialogUtils
import app.printer.ui.FunctionItemClickHandler
import app.webarchive.ConnectionRouter
import app.appolon.AppolonCopyAction
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity
import functional.Action
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaLaunchTask
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import l7.ScreenRouter
import print.ui.PrintJobController
import printer.connection.PrinterConnector

/** Shared callback that works on the target and argument it was created with. */
class ModeNavigationListener(
    val target: Any,
    val argument: Any
) : DialogUtils.DismissCallback, PrintJobController.ButtonStateListener, Action {

    override fun onDismissed() {
        val launchTask = target as EulaLaunchTask
        val activity = argument as EulaActivity
        val intent = activity.mIntentSetting
        launchTask.dispatchResult(intent)
    }

    override fun run() {
        // Expects target to be a PrinterConnector and argument a PrinterDevice.
        val connectionState = (target as PrinterConnector).connectionState
        connectionState.performUsage(ConnectionRouter.toUsageFlag(argument as PrinterDevice))
    }

    override fun setSending(accepted: Boolean) {
        // Expects target to be an AppolonCopyAction and argument a FunctionItemClickHandler.
        val mode = target as AppolonCopyAction
        val handler = argument as FunctionItemClickHandler
        val activity: PrinterConnectActivity = handler.activity

        if (accepted) {
            // Opens the Appolon screen that belongs to the selected mode
            when (mode.ordinal) {
                6 -> {
                    val screen = ScreenRouter.ScreenType.APPOLON_COPY_BASE
                    val intent = Intent()
                    intent.setClass(activity, MainActivity::class.java)
                    // MainActivity receives the chosen screen type in the "next_fragment" extra.
                    intent.putExtra("next_fragment", screen)
                    activity.startActivity(intent)
                }
                7 -> {
                    val screen = ScreenRouter.ScreenType.APPOLON_SEND_BASE
                    val intent = Intent()
                    intent.setClass(activity, MainActivity::class.java)
                    intent.putExtra("next_fragment", screen)
                    activity.startActivity(intent)
                }
                8 -> {
                    val screen = ScreenRouter.ScreenType.APPOLON_FAX_BASE
                    val intent = Intent()
                    intent.setClass(activity, MainActivity::class.java)
                    intent.putExtra("next_fragment", screen)
                    activity.startActivity(intent)
                }
            }
        }
        // The handler's mode is reset to NONE whether or not the request was accepted.
        handler.currentMode = AppolonCopyAction.NONE
        androidx.collection.ValueChecks.checkNotNull(activity, "activity", activity)
    }
}
