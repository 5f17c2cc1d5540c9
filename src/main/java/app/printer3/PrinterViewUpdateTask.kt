/*
 * Runnable whose originalTaskIndex selects the target object and work; originalTaskData must be of
 * the matching type or its cast throws. Index 0 stops the listener's search and shows the tutorial
 * when a view exists. Index 2 rebuilds a SelectFragment's home screen for its selected printer:
 * balloon events, the function-card grid with a customize button, grid width and columns, row
 * badges and chatbot events. When that printer is a PrinterDeviceInfo, several shared caches are
 * also cleared. Every other index, 1 included, resets Wi-Fi setup state on a SetupWizardPresenter
 * and queues a network-check dialog event. The fragment's pendingPageIndex serves as the column
 * count, with -1 meaning not yet set.
 */
package app.printer3

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.blocking.BlockKeyManager
import app.concurrent.ReaderHelper
import app.di2.AppModule
import app.document.StorageRoot
import app.network.ApplicationManager
import app.network.NetworkRouter
import app.printer.discovery2.PrinterDeviceInfo
import app.chatbot.status.ChatbotPrinterTypeChecker
import app.printer.notify.SingleUseGate
import app.printer.select2.HeaderSpanSizeLookup
import app.printer.select3.SetupWizardPresenter
import app.printer.ui.ButtonListAdapter
import app.printer.ui.CardListAdapter
import app.printer.ui.FunctionItemClickHandler
import app.printer.ui.GridSpacingDecoration
import app.printer.ui.HomeMenuBuilder
import app.printer.ui.UiUtils
import app.viewmodel2.SelectFragmentViewModel
import app.webarchive.FunctionItemData
import app.webarchive.UiCustomizeButtonData
import arc.network.ArcSystemUtils
import function.FunctionItem
import function.FunctionResources
import jp.co.fenrovex.android.cnml.image.CNMLImageCacheManager
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.flow.update
import printer.Printer

class PrinterViewUpdateTask(
    val originalTaskIndex: Int,
    val originalTaskData: Any,
) : Runnable {
    override fun run() {
        when (originalTaskIndex) {
            // The listener must be non-null or the !! throws; with no view nothing happens,
            // including no search cancel.
            0 -> {
                val connectTask = originalTaskData as PrinterUpdater.ConnectTask
                val verificationListener = connectTask.listener!!
                val printerView = verificationListener.view
                if (printerView != null) {
                    verificationListener.searchController.cancel()
                    verificationListener.view!!.showTutorial()
                }
            }
            2 -> {
                originalTaskData as SelectFragment
                // Read once here for the balloon and menu code; the badge and chatbot code further
                // down reads originalTaskData.printer again.
                val regionPrinter = originalTaskData.printer
                if (regionPrinter != null) {
                    originalTaskData.mPrinterRegionViewPagerAdapter.setButtonsVisibility(
                        4,
                        4,
                        4,
                        regionPrinter.macAddress
                    )
                }

                val printerListViewModel = originalTaskData.printerListViewModel
                val appContext = MyApplication.getAppContext()

                // True only for an IjCsPrinterExtension with cpcSupport 1 on a device without the
                // org.chromium.arc system feature; it chooses between the CV balloon path and the
                // normal balloon path.
                val isCpcWithCv =
                    regionPrinter is IjCsPrinterExtension &&
                            regionPrinter.cpcSupport == 1 &&
                            !appContext.packageManager.hasSystemFeature("org.chromium.arc")

                if (isCpcWithCv) {
                    // Show the CV balloon until its guide has been completed
                    if (regionPrinter is IjCsPrinterExtension && !regionPrinter.isCvBalloonGuideCompleted) {
                        // DismissNormalBalloon is sent before ShowCvBalloon, so the view model
                        // receives the dismiss first.
                        printerListViewModel.sendEvent(SelectFragmentViewModel.ChatbotEvent.DismissNormalBalloon)
                        printerListViewModel.sendEvent(SelectFragmentViewModel.ChatbotEvent.ShowCvBalloon)
                    } else {
                        printerListViewModel.sendEvent(SelectFragmentViewModel.ChatbotEvent.DismissCvBalloon)
                    }
                } else {
                    // Otherwise show the normal balloon until the printer icon has been tapped
                    val sharedPreferences =
                        appContext.getSharedPreferences(
                            "printer_icon_tap",
                            Context.MODE_PRIVATE
                        )
                    // A missing key reads as false, so the normal balloon event is sent on every
                    // run until true is stored under key_printer_icon_tap.
                    val iconTap = sharedPreferences.getBoolean("key_printer_icon_tap", false)
                    if (!iconTap) {
                        printerListViewModel.sendEvent(SelectFragmentViewModel.ChatbotEvent.ShowNormalBalloon)
                    } else {
                        printerListViewModel.sendEvent(SelectFragmentViewModel.ChatbotEvent.DismissNormalBalloon)
                    }
                }

                // Overwrites the fragment's recyclerView field with the R.id.menu view from
                // mRootView; the !! throws if that view is absent, and all list setup below uses
                // this instance.
                originalTaskData.recyclerView = originalTaskData.mRootView.findViewById<RecyclerView>(R.id.menu)!!
                val labelView: TextView = originalTaskData.binding.labelView

                // A fresh AppModule is created from the activity's application; its use case is
                // only used to read the saved menu items.
                val useCase =
                    AppModule.create(originalTaskData.mainActivity.application).buildUseCase()

                val toolbarActivity = originalTaskData.mainActivity
                // No printer gives an empty list. Otherwise each saved FunctionItem becomes a
                // FunctionItemData with that printer's icon and title, a visibility and a click
                // listener, in saved order.
                val menuItems: List<FunctionItemData> =
                    if (regionPrinter == null) emptyList() else {
                        val savedMenuItems = HomeMenuBuilder.getSavedMenuItems(regionPrinter, useCase)
                        val functionItemClickHandler = FunctionItemClickHandler(toolbarActivity)
                        savedMenuItems.map {
                            FunctionItemData(
                                FunctionResources.getIconResId(it, regionPrinter),
                                FunctionResources.getTitleResId(it, regionPrinter),
                                when (it) {
                                    FunctionItem.CLOUD,
                                    FunctionItem.ENHANCED_SCAN ->
                                        // Only visible for CLOUD and ENHANCED_SCAN on an
                                        // IjCsPrinterExtension whose cpcSupport flag is 1.
                                        if (regionPrinter is IjCsPrinterExtension && regionPrinter.cpcSupport == 1) {
                                            View.VISIBLE
                                        } else {
                                            View.GONE
                                        }
                                    else -> View.GONE
                                },
                                when (it) {
                                    // The when has no else, so every FunctionItem needs a branch
                                    // here. SERVICE_REGISTRATION and MEMBERSHIP_SERVICE both get
                                    // membershipServiceListener.
                                    FunctionItem.SERVICE_REGISTRATION ->
                                        functionItemClickHandler.membershipServiceListener
                                    FunctionItem.REMOTE_OPERATION ->
                                        functionItemClickHandler.sendListener
                                    FunctionItem.HOW_TO_MANUAL ->
                                        functionItemClickHandler.faxListener
                                    FunctionItem.SCAN_AND_SEND_BY_EMAIL ->
                                        functionItemClickHandler.scanClickListener
                                    FunctionItem.CLOUD ->
                                        functionItemClickHandler.cloudListener
                                    FunctionItem.DOCUMENT_PRINT ->
                                        functionItemClickHandler.connectListener
                                    FunctionItem.REMOTE_COPY ->
                                        functionItemClickHandler.menuListener
                                    FunctionItem.HAGAKI_CREATOR ->
                                        functionItemClickHandler.wifiListener
                                    FunctionItem.PROVIDE_ADDRESS ->
                                        functionItemClickHandler.copyListener
                                    FunctionItem.EP_APP_MANUAL ->
                                        functionItemClickHandler.sharedLinkListener
                                    FunctionItem.SCAN ->
                                        functionItemClickHandler.printerSelectListener
                                    FunctionItem.PHOTO_PRINT ->
                                        functionItemClickHandler.authListener
                                    FunctionItem.PRINTER_SUBSCRIPTION ->
                                        functionItemClickHandler.backListener
                                    FunctionItem.COPY_JOB ->
                                        functionItemClickHandler.buttonListener
                                    FunctionItem.MEMBERSHIP_SERVICE ->
                                        functionItemClickHandler.membershipServiceListener
                                    FunctionItem.FAX ->
                                        functionItemClickHandler.actionListener
                                    FunctionItem.DISC_LABEL_PRINT ->
                                        functionItemClickHandler.releaseListener
                                    FunctionItem.ENHANCED_SCAN ->
                                        functionItemClickHandler.enhancedScanListener
                                    FunctionItem.SMARTPHONE_COPY ->
                                        functionItemClickHandler.printListener
                                    FunctionItem.EPPE ->
                                        functionItemClickHandler.navigationListener
                                    FunctionItem.FAQ ->
                                        functionItemClickHandler.updateListener
                                    FunctionItem.PRINT_RELEASE ->
                                        functionItemClickHandler.selectionListener
                                    FunctionItem.SELPHY_PHOTO_LAYOUT ->
                                        functionItemClickHandler.scanListener
                                    FunctionItem.CREATIVE_PARK_WEB ->
                                        functionItemClickHandler.cpWebListener
                                },
                            )
                        }
                    }

                // Limit the RecyclerView width: 204dp per column plus 16dp of spacing around each column.
                val maxWidth = originalTaskData.pendingPageIndex.let { columns ->
                    if (columns == -1) -1 else (columns + 1) * 16 + columns * 204
                }
                // Example: 3 columns give 4*16 + 3*204 = 676 dp, converted to px. A column count
                // of -1 leaves the existing limit, and only ConstraintLayout params receive it.
                if (maxWidth != -1) {
                    val maxWidthPx = UiUtils.dpToPx(maxWidth, originalTaskData.requireContext())
                    val params = originalTaskData.recyclerView.layoutParams
                    if (params is ConstraintLayout.LayoutParams) {
                        params.matchConstraintMaxWidth = maxWidthPx
                    }
                }

                // The card width is -1 when the dynamic_grid_size_enabled resource is false, when
                // the column count is -1, or when no width is left after spacing. CardListAdapter
                // receives that -1 as is.
                val cardWidth =
                    if (originalTaskData.resources.getBoolean(R.bool.dynamic_grid_size_enabled)) {
                        val numColumns = originalTaskData.pendingPageIndex
                        val recyclerViewWidth = originalTaskData.recyclerView.width

                        if (numColumns != -1) {
                            // Subtracts (columns + 1) gaps of 16 dp from the current width.
                            // Example: 1080 px, 3 columns and 48 px per gap leave 1080 - 192 =
                            // 888, so cards are 296 px. A view not yet laid out has width 0, which
                            // gives -1.
                            val contentWidth =
                                recyclerViewWidth - (numColumns + 1) * UiUtils.dpToPx(16, originalTaskData.requireContext())
                            if (contentWidth > 0) {
                                // Calculate the card width to fill the RecyclerView width
                                contentWidth / numColumns
                            } else {
                                -1
                            }
                        } else {
                            -1
                        }
                    } else {
                        -1
                    }

                // The cards are added to the ConcatAdapter before the button adapter, so the
                // customize button comes after every card.
                val cardAdapter = CardListAdapter(menuItems, cardWidth, originalTaskData.requireContext())
                val uiCustomizeButtonData = UiCustomizeButtonData(
                    originalTaskData.getString(R.string.home_menu_customize_button),
                    androidx.navigation.HomeCustomizeClickListener(originalTaskData, 3),
                )

                // Three cases. With no printer, the label is hidden, no button is shown and the
                // list is excluded from accessibility. With a printer but no menu items, the label
                // shows the empty message naming the customize button, and the button is shown.
                // Otherwise only the button is shown and the label is hidden.
                val buttonAdapter =
                    if (regionPrinter == null) {
                        labelView.visibility = View.GONE
                        ButtonListAdapter(emptyList()).apply {
                            originalTaskData.recyclerView.importantForAccessibility =
                                View.IMPORTANT_FOR_ACCESSIBILITY_NO
                        }
                    } else if (menuItems.isEmpty()) {
                        labelView.setText(
                            originalTaskData.getString(
                                R.string.accessibility_home_empty_message,
                                originalTaskData.getString(R.string.home_menu_customize_button)
                            )
                        )
                        labelView.visibility = View.VISIBLE

                        ButtonListAdapter(listOf(uiCustomizeButtonData)).apply {
                            originalTaskData.recyclerView.importantForAccessibility =
                                View.IMPORTANT_FOR_ACCESSIBILITY_YES
                        }
                    } else {
                        labelView.visibility = View.GONE

                        ButtonListAdapter(listOf(uiCustomizeButtonData)).apply {
                            originalTaskData.recyclerView.importantForAccessibility =
                                View.IMPORTANT_FOR_ACCESSIBILITY_YES
                        }
                    }

                // With view-type isolation off, both child adapters' view type values are used
                // unchanged in one shared space, so equal values from the two adapters must mean
                // the same kind of view.
                val adapter = ConcatAdapter(
                    ConcatAdapter.Config.Builder().setIsolateViewTypes(false).build(),
                )
                adapter.addAdapter(cardAdapter)
                adapter.addAdapter(buttonAdapter)

                originalTaskData.recyclerView.adapter = adapter
                // The column count is defaulted from UiUtils.getGridColumns only here, after the
                // max width and card width were computed; on a run that starts with -1, both of
                // those used -1.
                if (originalTaskData.pendingPageIndex == -1) {
                    originalTaskData.pendingPageIndex = UiUtils.getGridColumns(originalTaskData.mainActivity)
                }

                // Vertical grid (orientation 1, not reversed) with pendingPageIndex spans;
                // HeaderSpanSizeLookup works out each item's span from the concat adapter and the
                // fragment.
                val layoutManager = GridLayoutManager(
                    originalTaskData.requireContext(),
                    originalTaskData.pendingPageIndex,
                    1,
                    false,
                )
                layoutManager.spanSizeLookup = HeaderSpanSizeLookup(adapter, originalTaskData)
                originalTaskData.recyclerView.layoutManager = layoutManager

                // Add item decorations (spacing) only if they haven't been added yet.
                if (originalTaskData.recyclerView.itemDecorationCount == 0) {
                    // The count check means a repeat run on the same RecyclerView adds no second
                    // spacing decoration, and the existing one keeps the column count it was built
                    // with.
                    val context = originalTaskData.requireContext()

                    originalTaskData.recyclerView.addItemDecoration(
                        GridSpacingDecoration(context, originalTaskData.pendingPageIndex)
                    )
                }

                // For any non-null printer, the row-badge call below follows this one for the same
                // MAC address.
                if (originalTaskData.printer != null) {
                    originalTaskData.mPrinterRegionViewPagerAdapter.setRowBadgesVisibility(
                        4,
                        4,
                        originalTaskData.printer!!.macAddress,
                    )
                }

                val printer = originalTaskData.printer
                // A PrinterDeviceInfo gets only the row-badge call; any other non-null printer
                // also gets setButtonsVisibility again.
                if (printer is PrinterDeviceInfo) {
                    originalTaskData.mPrinterRegionViewPagerAdapter.setRowBadgesVisibility(
                        0,
                        0,
                        printer.macAddress,
                    )
                } else if (printer != null) {
                    originalTaskData.mPrinterRegionViewPagerAdapter.setRowBadgesVisibility(
                        0,
                        0,
                        printer.macAddress,
                    )
                    originalTaskData.mPrinterRegionViewPagerAdapter.setButtonsVisibility(
                        4,
                        4,
                        4,
                        printer.macAddress,
                    )
                }

                if (originalTaskData.printer != null) {
                    val chatbot = originalTaskData.printerListViewModel
                    // The cast throws if printer is not a Printer. isCpc is null for printers that
                    // are not IjCsPrinterExtension, so only a cpcSupport of exactly 1 counts.
                    val chatbotPrinter = originalTaskData.printer as Printer
                    val isCpc = if (chatbotPrinter is IjCsPrinterExtension) chatbotPrinter.cpcSupport == 1 else null

                    val isChatbotAvailable =
                        ChatbotPrinterTypeChecker(chatbotPrinter).isSupported() || isCpc == true

                    // An available chatbot is shown expanded or minimized according to the stored
                    // expanded state; with no printer selected, no chatbot event is sent at all.
                    if (isChatbotAvailable) {
                        if (chatbot.chatbotStatusManager.store.isExpanded()) {
                            chatbot.sendEvent(SelectFragmentViewModel.ChatbotEvent.ShowChatbot)
                        } else {
                            chatbot.sendEvent(SelectFragmentViewModel.ChatbotEvent.ShowChatbotMinimalized)
                        }
                    } else {
                        chatbot.sendEvent(SelectFragmentViewModel.ChatbotEvent.NotShowChatbot)
                    }
                }

                // Clear cached data when the selected printer is a PrinterDeviceInfo
                if (originalTaskData.printer is PrinterDeviceInfo) {
                    BlockKeyManager.removeAllBlockKeys()

                    val storage = StorageRoot.getInstance()
                    run {
                        // The action map is cleared while holding the StorageRoot instance's
                        // monitor, so code synchronized on the same instance does not run during
                        // the clear; the cast throws if action is not a HashMap.
                        synchronized(storage) {
                            (storage.action as HashMap<*, *>).clear()
                        }
                    }

                    //Clear ImageCache
                    run {
                        CNMLImageCacheManager.getInstance().evictAll(false)
                    }

                    // This nulls the fragment's connected device and, just after, the shared
                    // ApplicationManager.phValues and ReaderHelper.buffers.
                    originalTaskData.connectedDevice = null

                    ApplicationManager.phValues = null

                    ReaderHelper.buffers = null

                    // Runs last, after the block keys, storage map, image cache and the fields
                    // above are cleared.
                    NetworkRouter.INSTANCE.setFindInterfaceModeForDevice()
                }
            }
            else -> {
                // Any index other than 0 or 2 lands here.
                originalTaskData as SetupWizardPresenter

                // Releases the gate only when it reports busy.
                if (SingleUseGate.isBusy()) {
                    SingleUseGate.release()
                }

                // Cleared before either dialog event is queued.
                originalTaskData.isWifiSetupStarted = false

                // With the ARC feature, Wi-Fi is marked unavailable and the printer-only dialog
                // event is queued; otherwise the general network-printer dialog event is queued.
                if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                    originalTaskData.isWifiUnavailable = true

                    // update retries its function until the new value is stored, so an event added
                    // concurrently by other code is not lost.
                    originalTaskData.stateFlow.update {
                        it + SetupWizardPresenter.ViewEvent.ShowCheckNetworkPrinterOnlyDialog
                    }
                } else {
                    originalTaskData.stateFlow.update {
                        it + SetupWizardPresenter.ViewEvent.ShowCheckNetworkPrinterDialog
                    }
                }
            }
        }
    }
}
