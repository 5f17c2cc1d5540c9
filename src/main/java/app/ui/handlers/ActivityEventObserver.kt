package app.ui.handlers

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.Observer
import app.dialog3.PaperSizeDialogFragment
import app.exif.BitmapLoadTask
import app.print.intent.PrintIntentHelper
import app.printer.ui.BrowserLauncher
import app.viewmodel2.ViewerViewModel.Effect
import app.viewmodel2.ViewerViewModel.Event
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity

/**
 * Kind 1 carries out the viewer's view-model effects on a ViewerActivity, each once. An effect
 * with no screen of its own shows the viewer's processing-error message.
 */
class ActivityEventObserver(
    private val activity: PrinterConnectActivity,
    private val kind: Int
) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        if (kind != 1) return
        val event = t as Event<*>
        if (event.handled) return
        event.handled = true
        val viewer = activity as ViewerActivity
        when (val effect = event.content as Effect) {
            is Effect.ShowNothing -> Unit
            is Effect.NavigateBack -> viewer.finish()
            is Effect.ShowError -> viewer.dialogHelper.showMessage(effect.message)
            is Effect.ShowMessage -> viewer.dialogHelper.showMessage(effect.message)
            is Effect.ShowUrlDialog -> viewer.showTooltip(effect.label)
            is Effect.ShowWebInfo -> BrowserLauncher(viewer).launchBrowser(Uri.parse(effect.url))
            is Effect.ShowCatalogUrl -> BrowserLauncher(viewer).launchBrowser(Uri.parse(effect.url))
            is Effect.ShowPreview -> BrowserLauncher(viewer).launchBrowser(effect.uri)
            is Effect.NavigateNext, is Effect.NavigateHome -> {
                val intent = Intent(viewer, AbpActivity::class.java)
                intent.putExtra("ABP_SITUATION", if (effect is Effect.NavigateHome) "ABP_PP_UPDATE" else "ABP_PP_NOT_UPDATE")
                intent.putExtra("ABP_LAUNCH", "ABP_EXECUTING_WEB_SHARE_CV_TOOL")
                viewer.activityResultLauncher.launch(intent)
            }
            is Effect.ShowFiles -> {
                // The images handed back by the CV tool replace the pages on show.
                viewer.previewLoader?.stop()
                viewer.pageUris = effect.files
                viewer.previewLoader = BitmapLoadTask().also { it.start(viewer, viewer.uiHandler, effect.files) }
                viewer.refreshGallery()
            }
            is Effect.ShowPrintSettings -> {
                val dialog = PaperSizeDialogFragment()
                dialog.arguments = Bundle().apply {
                    putStringArrayList("paperSizes", effect.setting.displayNames)
                    putInt("selectedId", effect.setting.selectedIndex)
                }
                dialog.show(viewer.supportFragmentManager, "paper_size_dialog")
            }
            is Effect.ShowDeviceDialog -> {
                // The converted job prints like the viewer's own pages.
                val intent = PrintIntentHelper.copyIntent(viewer.intent)
                PrintIntentHelper.setPrintParams(intent, effect.printJobInfo)
                PrintIntentHelper.setMiscParams(intent, effect.jobOptions)
                intent.setClass(viewer, PrinterMainActivity::class.java)
                viewer.startActivity(intent)
            }
            else -> viewer.dialogHelper.showMessage(viewer.getString(R.string.result_handler2_message_4dc))
        }
    }
}
