/*
 * Dialog button listener that runs one of three actions chosen by mode, casting target to the type
 * that action expects; a target that does not match its mode throws ClassCastException. The
 * pressed button (which) is never read, so the same action runs for every button this listener is
 * attached to.
 */
package app.ui.handlers

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import app.compose.util.ComposeUtil
import app.printer.notify.PrinterSettings
import app.printer.ui.FunctionItemClickHandler
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseTabActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity

class DialogActionListener2(val target: Any, val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        when (this.mode) {
            0 -> {
                val ssidNameDialog = this.target as SetupActivity.SsidNameDialog
                // Requires the dialog to still be attached and the presenter to be set; if either
                // is null, the !! throws.
                val setupActivity = ssidNameDialog.activity as SetupActivity?
                setupActivity!!.presenter!!.onSetupDeviceReady()
            }
            1 -> {
                val activity = this.target as PrinterConnectActivity
                // With fewer than two registered printers the printer search is opened directly
                if (activity.printerRepository.printerManager.getPrinterCount() < 2) {
                    val intent = Intent()
                    intent.setClass(activity.applicationContext, SearchPrinterActivity::class.java)
                    activity.startActivity(intent)
                } else if (activity is BaseTabActivity) {
                    val bottomNav = activity.findViewById<BottomNavigationView>(R.id.nav_view)
                    // findViewById returns null when the layout has no nav_view, and then the tab
                    // switch is skipped.
                    if (bottomNav != null) {
                        bottomNav.selectedItemId = R.id.lifeFragment
                    }
                }
            }
            else -> {
                val handler = this.target as FunctionItemClickHandler
                val activity = handler.activity
                val ps = PrinterSettings.getInstance()
                // The status is submitted before the store link is opened, so it is recorded even
                // when no app can open that link.
                ComposeUtil.submitWithStatus(handler.currentPrinter, ps, "StoreNavigationEPPEditorYes", 1)
                try {
                    val storeUri = Uri.parse("market://details?id=com.example.photoeditor")
                    activity.openIntent(Intent("android.intent.action.VIEW", storeUri), "LaunchEPPE")
                } catch (e: ActivityNotFoundException) {
                    // Reached when no installed activity handles the market: link; an error dialog
                    // is shown instead.
                    FunctionItemClickHandler.showErrorDialog(activity)
                }
            }
        }
    }
}
