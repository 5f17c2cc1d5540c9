/*
 * Drives the download screen's UI from its view model's state. run() keeps a collector alive while
 * the activity is at least STARTED, and that collector handles one queued event per state
 * emission. Each handled event is first removed from the view model's mutable state. It then
 * becomes a dialog, a failure exit, or a print intent started through the activity's launcher.
 * Print events choose their target screen from the type of the activity's current printer, and an
 * unknown printer type ends in the failure path.
 */
package app.ui.handlers

import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.download.DownloadCancelListener
import app.exif.ImageData
import l7.ScreenRouter
import app.print.intent.PrintIntentHelper
import app.printer.discovery2.PrintServerDeviceInfo
import app.printer.discovery2.PrinterDeviceInfo
import app.viewmodel2.CpcViewModel
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CreativeParkContentsDownloadActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.LocalFileConverterActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrintPreviewActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * run() must be called from a coroutine tied to the activity, because it suspends until the
 * lifecycle is destroyed.
 */
internal class SetEventHandlingCoroutine(private val activity: CreativeParkContentsDownloadActivity) {

    suspend fun run() {
        // repeatOnLifecycle starts the block each time the activity reaches STARTED and cancels it
        // when the activity drops below. Collection pauses while the screen is stopped and
        // restarts with a fresh collector on return.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            val observer = StateObserverCoroutine(activity)
            observer.run()
        }
    }

    private class StateObserverCoroutine(private val activity: CreativeParkContentsDownloadActivity) {

        suspend fun run() {
            activity.viewModel.state.collect(StateEventCollector(activity))
        }

        private class StateEventCollector(private val activity: CreativeParkContentsDownloadActivity) :
            FlowCollector<CpcViewModel.UiState> {

            /**
             * Only the head of the events list is handled per emission, an empty list does
             * nothing, and the other events stay queued for later emissions. For example, with
             * events [ShowProgress, ConnectionError] this call shows the progress dialog and
             * leaves [ConnectionError] in the mutable state.
             */
            override suspend fun emit(value: CpcViewModel.UiState) {
                val state = value
                // 先頭のイベントを状態から取り除いてから処理する
                state.events.firstOrNull()?.let { event ->
                    activity.viewModel.mutableState.update { current ->
                        val remaining = current.events.filterNot { it == event }
                        // filterNot drops every event equal to the head, not only the first one,
                        // so equal duplicates queued behind it are discarded with it. The removal
                        // works on the current value inside update, not on the emitted value.
                        current.copy(events = remaining)
                    }
                    when (event) {
                        is CpcViewModel.Event.ShowProgress -> {
                            val listener = DownloadCancelListener(activity, 1)
                            // The tag dialog_downloading must match the one DismissProgress looks
                            // up below, or the dialog cannot be found later to dismiss.
                            CreativeParkContentsDownloadActivity.DownloadingDialogFragment(listener)
                                .show(activity.supportFragmentManager, "dialog_downloading")
                        }
                        is CpcViewModel.Event.DismissProgress -> {
                            val fragment = activity.supportFragmentManager
                                .findFragmentByTag("dialog_downloading")
                            // If no fragment holds the tag, or it holds another type, nothing
                            // happens, so a DismissProgress with no dialog showing has no effect.
                            if (fragment is CreativeParkContentsDownloadActivity.DownloadingDialogFragment) {
                                fragment.dismiss()
                            }
                        }
                        is CpcViewModel.Event.ConnectionError -> {
                            val errorFragment = CreativeParkContentsDownloadActivity.ConnectErrorDialogFragment()
                            val bundle = android.os.Bundle().apply {
                                // The message resource id travels in the fragment arguments under
                                // the key MSG_ID.
                                putInt("MSG_ID", R.string.msg_402)
                            }
                            errorFragment.arguments = bundle
                            errorFragment.show(activity.supportFragmentManager, "dialog_connect_error")
                        }
                        is CpcViewModel.Event.Failure -> {
                            CreativeParkContentsDownloadActivity.showFailureAndFinish(activity)
                        }
                        is CpcViewModel.Event.StartDocPrint -> {
                            // The printer type picks the destination. A PrinterDevice goes to
                            // LocalFileConverterActivity, and a PrinterDeviceInfo or
                            // PrintServerDeviceInfo goes to MainActivity with a ScreenType in
                            // next_fragment. Anything else, null included, takes the failure path.
                            val printer = activity.currentPrinter
                            if (printer is PrinterDevice) {
                                val newIntent = PrintIntentHelper.copyIntent(activity.intent)
                                newIntent.setClass(activity, LocalFileConverterActivity::class.java)
                                // Print and misc parameters are each read from the new intent,
                                // changed, then stored back with the matching set call before
                                // launch.
                                val printParams = PrintIntentHelper.getPrintParams(newIntent)
                                // The downloaded file is passed as a file Uri built from
                                // event.filePath.
                                printParams.imageUri = Uri.fromFile(event.filePath)
                                PrintIntentHelper.setPrintParams(newIntent, printParams)
                                val printOptions = PrintIntentHelper.getMiscParams(newIntent)
                                printOptions.duplex = activity.duplexSetting
                                printOptions.printDate = true
                                printOptions.colorProfile = activity.colorProfileLazy.value
                                printOptions.watermark = activity.watermarkLazy.value.toBoolean()
                                printOptions.outputName = activity.outputNameLazy.value
                                PrintIntentHelper.setMiscParams(newIntent, printOptions)
                                activity.launcher.launch(newIntent)
                            } else if (printer is PrinterDeviceInfo || printer is PrintServerDeviceInfo) {
                                val newIntent = PrintIntentHelper.copyIntent(activity.intent)
                                newIntent.setClass(activity, MainActivity::class.java)
                                // The ScreenType given as next_fragment differs by event:
                                // SCN007_PREVIEW_LOCAL for documents and MAIN_PREVIEW_VIEW for
                                // images.
                                newIntent.putExtra("next_fragment", ScreenRouter.ScreenType.SCN007_PREVIEW_LOCAL)
                                val printParams = PrintIntentHelper.getPrintParams(newIntent)
                                printParams.imageUri = Uri.fromFile(event.filePath)
                                PrintIntentHelper.setPrintParams(newIntent, printParams)
                                val printOptions = PrintIntentHelper.getMiscParams(newIntent)
                                printOptions.duplex = activity.duplexSetting
                                printOptions.printDate = true
                                printOptions.colorProfile = activity.colorProfileLazy.value
                                printOptions.watermark = activity.watermarkLazy.value.toBoolean()
                                printOptions.outputName = activity.outputNameLazy.value
                                PrintIntentHelper.setMiscParams(newIntent, printOptions)
                                activity.launcher.launch(newIntent)
                            } else {
                                CreativeParkContentsDownloadActivity.showFailureAndFinish(activity)
                            }
                        }
                        is CpcViewModel.Event.StartImgPrint -> {
                            // Images follow the same printer dispatch as documents, but a
                            // PrinterDevice opens PrintPreviewActivity.
                            val printer = activity.currentPrinter
                            if (printer is PrinterDevice) {
                                val newIntent = PrintIntentHelper.copyIntent(activity.intent)
                                newIntent.setClass(activity, PrintPreviewActivity::class.java)
                                val imageUri = Uri.fromFile(event.filePath)
                                val printParams = PrintIntentHelper.getPrintParams(newIntent)
                                // The preview receives the file twice, as the single entry of
                                // items and as imageUri.
                                printParams.items = arrayListOf(ImageData(imageUri))
                                printParams.imageUri = imageUri
                                PrintIntentHelper.setPrintParams(newIntent, printParams)
                                val printOptions = PrintIntentHelper.getMiscParams(newIntent)
                                // rangeEnd and copies are set only on this branch. The
                                // MainActivity branch leaves whatever values the intent already
                                // holds.
                                printOptions.rangeEnd = 0
                                printOptions.copies = activity.copies
                                printOptions.duplex = activity.duplexSetting
                                printOptions.printDate = true
                                printOptions.colorProfile = activity.colorProfileLazy.value
                                printOptions.watermark = activity.watermarkLazy.value.toBoolean()
                                printOptions.outputName = activity.outputNameLazy.value
                                PrintIntentHelper.setMiscParams(newIntent, printOptions)
                                activity.launcher.launch(newIntent)
                            } else if (printer is PrinterDeviceInfo || printer is PrintServerDeviceInfo) {
                                val newIntent = PrintIntentHelper.copyIntent(activity.intent)
                                newIntent.setClass(activity, MainActivity::class.java)
                                newIntent.putExtra("next_fragment", ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW)
                                val printParams = PrintIntentHelper.getPrintParams(newIntent)
                                val uri = Uri.fromFile(event.filePath)
                                printParams.imageUri = uri
                                // Here items are built through ImageData.fromUris from a
                                // one-element list holding imageUri, whereas the PrinterDevice
                                // branch constructs ImageData directly.
                                val uriList = java.util.ArrayList<Uri>()
                                uriList.add(printParams.imageUri)
                                printParams.items = ImageData.fromUris(uriList)
                                PrintIntentHelper.setPrintParams(newIntent, printParams)
                                val printOptions = PrintIntentHelper.getMiscParams(newIntent)
                                printOptions.duplex = activity.duplexSetting
                                printOptions.printDate = true
                                printOptions.colorProfile = activity.colorProfileLazy.value
                                printOptions.watermark = activity.watermarkLazy.value.toBoolean()
                                printOptions.outputName = activity.outputNameLazy.value
                                PrintIntentHelper.setMiscParams(newIntent, printOptions)
                                activity.launcher.launch(newIntent)
                            } else {
                                CreativeParkContentsDownloadActivity.showFailureAndFinish(activity)
                            }
                        }
                    }
                }
            }
        }
    }
}
