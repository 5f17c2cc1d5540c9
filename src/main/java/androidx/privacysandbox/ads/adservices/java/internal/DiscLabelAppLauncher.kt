/*
 * Starts one of two external disc label printing apps, or shows a dialog when neither can be
 * started. dispatch casts the stored handler and extension, asks CLSSUtility whether the printer
 * model supports the first app, and checks which of the two URI intents resolve to an installed
 * activity. It tries the first app, then the second, and falls back to the dialog. Each of the
 * three outcomes adds a history entry under its own key and then calls initStorage on
 * PrinterSettings.
 */
package androidx.privacysandbox.ads.adservices.java.internal

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import app.ui.handlers.EmptyDialogClickListenerB

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

import app.printer.select2.DialogOptionListener

import app.printer.ui.FunctionItemClickHandler

import app.printer.notify.PrinterSettings

import printer.Printer

import app.dialog.AlertDialogBuilder

/**
 * [PrinterConnectActivity.ActionCallback] の処理を保持している [handler] と [extension] を使って実行します。
 */
class DiscLabelAppLauncher : PrinterConnectActivity.ActionCallback {
    /**
     * dispatch casts handler and extension to the types it needs, so a wrong pair fails with ClassCastException
     * only when it runs.
     */
    @JvmField val handler: Any?
    @JvmField val extension: Any?
    constructor(handler: Any?, extension: Any?) {
        this.handler = handler
        this.extension = extension
    }

    /**
     * ディスクレーベル印刷用のアプリ（DLP、EPPE）を起動します。
     * どちらも起動できない場合はダイアログを表示します。
     */
    override fun dispatch() {
        // Both casts run before any other step, so a wrong handler or extension type throws
        // ClassCastException before any launch, dialog or history entry.
        val handler : FunctionItemClickHandler = this.handler as FunctionItemClickHandler
        val extension : IjCsPrinterExtension = this.extension as IjCsPrinterExtension
        var isDlpSupportModel : Boolean = false
        try {
            // A CLSS_Exception leaves isDlpSupportModel false, so the first app is skipped and
            // only the second app or the dialog remains.
            isDlpSupportModel = CLSSUtility.isSupportSupportDlp(extension.modelName)
        } catch (ignored: CLSS_Exception) {
        }
        val activity : PrinterConnectActivity = handler.activity
        val packageManager : PackageManager? = activity.packageManager
        // Without a package manager neither intent can be resolved, so dispatch stops with an
        // unchecked exception instead of showing the dialog.
        if (packageManager == null) {
            throw RuntimeException()
        }
        val dlpIntent : Intent = Intent(Intent.ACTION_SEND, Uri.parse("exampleij4://?version=100"))
        // MATCH_DEFAULT_ONLY counts only activities that accept implicit intents, so an empty
        // result list sets dlpInstalled to false and one or more matches sets it to true.
        val dlpInstalled = (packageManager.queryIntentActivities(dlpIntent, PackageManager.MATCH_DEFAULT_ONLY).size > 0)
        val eppeIntent : Intent = Intent(Intent.ACTION_SEND, Uri.parse("exampleijeppeditor://eppeditor.example?version=133"))
        val eppeInstalled = (packageManager.queryIntentActivities(eppeIntent, PackageManager.MATCH_DEFAULT_ONLY).size > 0)
        // printer may be null; it is only passed to getModelDisplayName for the history entries.
        val printer : Printer? = handler.printer
        // A supported model without the app, or the app on an unsupported model, falls through to
        // the second app.
        if (isDlpSupportModel && dlpInstalled) {
            try {
                activity.openIntent(
                    Intent(Intent.ACTION_SEND, Uri.parse("exampleij4://?version=100")),
                    "LaunchDLP")
                val printerSettings = PrinterSettings.getInstance()
                printerSettings.addHistory(
                    1, "ShowMoreDiscLabelPrintDLPInstalled",
                    PrinterSettings.getModelDisplayName(printer)
                )
                printerSettings.initStorage()
                // Returning keeps the second app and the fallback dialog from also running once
                // openIntent has not thrown.
                return
            } catch (e: ActivityNotFoundException) {
                // DLPが未インストールだった場合、このExceptionが発生する。無視してその他の処理へ進む
            }
        }
        // Reached when the first app was not eligible or threw ActivityNotFoundException; this
        // branch does not check the model.
        if (eppeInstalled) {
            try {
                activity.openIntent(eppeIntent, "LaunchEPPE")
                val printerSettings = PrinterSettings.getInstance()
                printerSettings.addHistory(
                    1, "ShowMoreDiscLabelPrintEPPEditorInstalled",
                    PrinterSettings.getModelDisplayName(printer)
                )
                printerSettings.initStorage()
                return
            } catch (e: ActivityNotFoundException) {
                // EPPが未インストールだった場合、このExceptionが発生する
            }
        }

        // どちらのアプリも起動できなかった場合のダイアログ処理
        val builder : AlertDialogBuilder = AlertDialogBuilder(activity)
        var displayMessage = activity.getString(R.string.DC03060)
        val dialog3 : Dialog = builder
            .setTitle(null)
            .setMessage(displayMessage)
            .setPositiveButton(R.string.DC01003,
                DialogOptionListener(handler, 1))
            .setNegativeButton(R.string.DC01004,
                EmptyDialogClickListenerB())
            .create()
        // The history entry is written before show, so it is recorded whichever button is pressed
        // later.
        val printerSettings = PrinterSettings.getInstance()
        printerSettings.addHistory(
            1, "ShowMoreDiscLabelPrintNotInstalled",
            PrinterSettings.getModelDisplayName(printer)
        )
        printerSettings.initStorage()
        dialog3.show()
    }
}
