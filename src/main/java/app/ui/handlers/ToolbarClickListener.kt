/*
 * Dispatches a view click by kind to one of four actions. It opens the add-function screen with
 * the current function names, or opens the extended warranty page in a browser. It can also post
 * an empty signal11 event, or show the unsupported-function dialog with a device selection action.
 * Target must match the type its kind casts to.
 */
package app.ui.handlers

import android.content.Intent
import android.net.Uri
import android.view.View
import app.dialog3.UnsupportedFunctionDialogFragment
import app.media.PrinterNameUtil
import app.printer.notify.ServerUrls
import app.printer.ui.BrowserLauncher
import app.printer.ui.DeviceSelectAction
import app.printer.ui.FunctionItemClickHandler
import app.viewmodel2.ChatbotSignals
import function.FunctionUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AddFunctionActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.HomeCustomizeActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

class ToolbarClickListener(val target: Any, val kind: Int):View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind){
            0 ->{
                val activity = target as HomeCustomizeActivity
                val intent = Intent(activity, AddFunctionActivity::class.java)
                intent.putStringArrayListExtra("KEY_FUNCTIONS_INTENT_EXTRA", FunctionUtils.toNames(activity.getFunctions()))
                // Launched through the result launcher, so the result is delivered to the callback
                // registered for addFunctionLauncher.
                activity.addFunctionLauncher.launch(intent)
            }
            1 ->{
                val activity = target as PrinterFunctionMenuActivity
                // Throws if the current printer is not an IjCsPrinterExtension.
                val printer = (activity.mPrinter as IjCsPrinterExtension)
                // The five values fill the format string's placeholders in order: OS version,
                // pdrID, app name key, version name, printer name.
                val promoUrl = ServerUrls.extendedWarrantyUrl.format(
                    ServerUrls.osVersion,
                    printer.pdrID,
                    activity.getString(R.string.app_name_key),
                    ServerUrls.getVersionName(),
                    PrinterNameUtil.getPrinterName(printer)
                )
                val launcher = BrowserLauncher(activity)
                launcher.launchBrowser(Uri.parse(promoUrl))
            }
            2 ->{
                val signals = target as ChatbotSignals
                signals.signal11.postValue(null)
            }
            else ->{
                val handler = target as FunctionItemClickHandler
                val dialog = UnsupportedFunctionDialogFragment()
                dialog.showIfSupported(handler.activity.supportFragmentManager, DeviceSelectAction(handler))
            }
        }
    }
}
