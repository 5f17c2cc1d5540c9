/*
 * Handles chatbot and guide events for the printer selection screen by collecting the view model's
 * UI state while the fragment is at least STARTED. On each emission only the first pending event
 * is taken; it is removed from the list in uiStateFlow first and then handled. The handling branch
 * shows dialogs, toggles the chatbot views, starts activities or starts printer communication.
 * Several branches create or reuse dialogs kept in the fragment's loadingDialog, searchDialog and
 * retryWaitDialog fields, and most dialogs are shown through runnables passed to runOnUiThread.
 * Every ChatbotEvent needs its own branch, because the final else throws.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.dialog.AlertDialogBuilder
import app.widget.AlertDialogHelper
import app.analytics.AnalyticsLogger
import app.browser.BrowserErrorRunnable
import app.dialog3.DialogRunnable
import app.dialog3.MessageDialogFragment2
import app.dialog3.PreNotificationPermissionDialogFragment
import app.eula.DispatchRunnable
import app.ui.handlers.DialogShowTask
import app.printer.select2.SelectTaskRunnable
import app.printer.dialog.CheckActivationFailureDialog
import app.printer.dialog.CheckActivationSuccessDialog
import app.printer.dialog.NavigateMyAccountDialog
import app.printer.select2.ActionRunnable
import app.printer.select2.ActivityActionRunnable
import app.printer.select2.ConfirmDialogRunnable
import app.printer.select2.ConfirmEventRunnable
import app.printer.select2.ContentFragment
import app.printer.select2.DelayedUiRunnable
import app.printer.select2.DialogShowRunnable
import app.printer.select2.DismissDialogRunnable
import app.printer.select2.ErrorDialogRunnable
import app.printer.select2.FragmentActionRunnable
import app.printer.select2.NonCancelableDialogFragment
import app.printer.select2.PrinterResultHandler
import app.printer.select2.SelectActionRunnable
import app.printer.select2.SelectFragmentMessageTask
import app.printer.select2.SelectNavigationRunnable
import app.printer.select2.SelectUiRunnable
import app.printer.select2.ShowMessageRunnable
import app.printer.ui.FunctionItemClickHandler
import app.viewmodel2.RomUpdateCallback
import app.viewmodel2.SelectFragmentViewModel
import app.webarchive.PrinterConnectWorker
import app.wifi.WifiInfoLookup
import jp.co.fenrovex.bsd.ad.SnmpCommLib.SnmpCommunication.SnmpCommunicator
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CommunicationErrorShowListener
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CpcNavigationActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.InAppDismissListener
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectClickListener
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The fragment is both the lifecycle owner for repeatOnLifecycle and the source of every view,
 * dialog and printer used below. repeatOnLifecycle only returns once the lifecycle is destroyed,
 * so a call to this function stays suspended until then and needs a coroutine of its own.
 */
suspend fun setGuideEventsHandling(fragment: SelectFragment) {
    // The block starts each time the fragment reaches STARTED and is cancelled when it falls below
    // that state. No event is handled while the fragment is stopped, and collection begins again
    // from the flow when the fragment restarts.
    fragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // The child coroutine belongs to the repeatOnLifecycle scope, so it is cancelled together
        // with that scope when the fragment stops.
        launch {
            // Each emission handles at most one event, the head of the list. Any later events wait
            // for a later emission of uiState that still contains them.
            fragment.printerListViewModel.uiState.collect {
                // firstOrNull gives null for an empty events list, and then the emission is
                // ignored.
                val event: SelectFragmentViewModel.ChatbotEvent? = it.events.firstOrNull()
                if (event != null) {
                    // Remove the event being handled from the pending list
                    val uiStateFlow = fragment.printerListViewModel.uiStateFlow
                    // The list is read from uiStateFlow.value rather than from the emitted state,
                    // and it is filtered by equality. Every entry equal to the handled event is
                    // dropped, not only the first one: events [A, B, A] become [B].
                    val remainingEvents = uiStateFlow.value.events.filter { ev: SelectFragmentViewModel.ChatbotEvent -> ev != event }
                    // The write happens before the branch below runs. The event is therefore
                    // consumed even when its branch does nothing because a check fails, or when it
                    // throws.
                    uiStateFlow.update { state: SelectFragmentViewModel.UiState ->
                        state.copy(events = remainingEvents)
                    }
                    // The configuration request runs only for IjCsPrinterExtension printers. For
                    // any other printer type the event is dropped with no effect.
                    if (event == SelectFragmentViewModel.ChatbotEvent.ShouldGetConfigForAutoRomUpdate) {
                        val printer = fragment.printer
                        if (printer is IjCsPrinterExtension) {
                            val romUpdateViewModel = fragment.sharedViewModel
                            val printerRepository = fragment.mainActivity.printerRepository
                            // The callback gets the shared view model, the printer and the
                            // repository, so whatever the configuration request returns can reach
                            // all three.
                            val callback = RomUpdateCallback(romUpdateViewModel, printer, printerRepository)
                            val printerConnectWorker = PrinterConnectWorker()
                            // The worker is stored on the shared view model before connectPrinter
                            // starts the request, so it is already set while the request is
                            // running.
                            romUpdateViewModel.configSender = printerConnectWorker
                            printerConnectWorker.connectPrinter(printer, "auto_rom_update_get_config", callback)
                        }
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.StartZenleVanStatusCheck) {
                        // The loading dialog is created once, on first use, and reused by later
                        // StartZenleVanStatusCheck events. PreprocessForUi dismisses it if it is
                        // showing.
                        if (fragment.loadingDialog == null) {
                            fragment.loadingDialog = AlertDialogHelper(fragment.requireActivity())
                        }
                        // Copying the mutable property into a local value lets Kotlin smart-cast
                        // it to non-null. A var property cannot be smart-cast directly.
                        val loadingDialog = fragment.loadingDialog
                        if (loadingDialog != null) {
                            // A null title leaves only the connecting message and the spinner in
                            // the dialog.
                            loadingDialog.setTitle(null)
                            loadingDialog.setMessage(
                                fragment.getString(
                                    R.string.common_msg_label_connecting,
                                    3
                                )
                            )
                            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                            loadingDialog.show()
                        }
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.SuccessZenleVanStatusCheck) {
                        // Only a PrinterDevice gets its status check stage set to 1. The
                        // repository connect call below is made with fragment.printer whatever its
                        // type.
                        val printer = fragment.printer
                        if (printer is PrinterDevice) {
                            printer.setZenleVanStatusCheckStage(1)
                        }
                        fragment.mainActivity.printerRepository.connect(fragment.printer)
                        // The tag lookup keeps a second success dialog from being added while one
                        // is still attached under check_activation_success. The my-account and
                        // failure branches follow the same pattern with their own tags.
                        if (fragment.childFragmentManager.findFragmentByTag(
                                "check_activation_success"
                            )
                            !is CheckActivationSuccessDialog
                        ) {
                            CheckActivationSuccessDialog().show(
                                fragment.childFragmentManager,
                                "check_activation_success"
                            )
                        }
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowNavigateMyAccountDialog) {
                        if (fragment.childFragmentManager.findFragmentByTag(
                                "navigate_my_account"
                            )
                            !is NavigateMyAccountDialog
                        ) {
                            NavigateMyAccountDialog().show(
                                fragment.childFragmentManager,
                                "navigate_my_account"
                            )
                        }
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.FailureZenleVanStatusCheck) {
                        if (fragment.childFragmentManager.findFragmentByTag(
                                "check_activation_failure"
                            )
                            !is CheckActivationFailureDialog
                        ) {
                            CheckActivationFailureDialog().show(
                                fragment.childFragmentManager,
                                "check_activation_failure"
                            )
                        }
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShouldFixPrinterNetworkAfterCheckActivation) {
                        // A retry dialog is built only when there is no search dialog or when it
                        // is not showing; the elvis operator treats a null dialog as not showing.
                        // It is stored in searchDialog before DialogShowRunnable is given the
                        // fragment.
                        if (fragment.searchDialog == null || !(fragment.searchDialog?.isShowing
                                ?: false)
                        ) {
                            val printer = fragment.printer
                            if (printer is PrinterDevice) {
                                fragment.searchDialog =
                                    fragment.mainActivity.createRetryDialog(null, printer)
                                // runOnUiThread runs the runnable at once when already on the main
                                // thread and posts it to the main thread otherwise.
                                fragment.mainActivity.runOnUiThread(DialogShowRunnable(fragment, 0))
                            }
                        }
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowServiceRegistrationGuide) {
                        // The transaction is started before the check. When a ContentFragment
                        // already fills content_container, it is never committed and has no
                        // effect.
                        val transaction =
                            fragment.mainActivity.supportFragmentManager.beginTransaction()
                        val fragmentManager = fragment.mainActivity.supportFragmentManager
                        if (fragmentManager.findFragmentById(R.id.content_container) !is ContentFragment) {
                            transaction.replace(R.id.content_container, ContentFragment())
                            transaction.commit()
                        }
                        // The screen view is logged on every ShowServiceRegistrationGuide event,
                        // including when the content fragment was already present.
                        AnalyticsLogger.logScreenView("RenneRiaNavigation")
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShouldGetWifiSettings) {
                        // This branch uses the repository's selected printer, not
                        // fragment.printer. A selected printer that is not a PrinterDevice leaves
                        // the branch empty, and so does an attached dialog tagged
                        // dialog_save_wifi_setting.
                        val printer = fragment.mainActivity.printerRepository.getSelectedPrinter()
                        if (printer !is PrinterDevice) {
                        } else if (fragment.childFragmentManager.findFragmentByTag("dialog_save_wifi_setting") == null) {
                            val communicator: SnmpCommunicator =
                                fragment.createSnmpCommunicator()
                            // Any earlier communication dialog is dismissed before the progress
                            // dialog is added under dialog_communication_printer.
                            fragment.dismissCommunicationDialog()
                            SelectFragment.ProgressMessageDialog().show(
                                fragment.childFragmentManager,
                                "dialog_communication_printer"
                            )
                            // The result handler holds the fragment and the printer, so the
                            // outcome of the Wi-Fi lookup is delivered back to them.
                            val resultHandler =
                                PrinterResultHandler(
                                    fragment,
                                    printer
                                )

                            val permissionTracker =
                                fragment.permissionTracker
                            // The lookup task, built from the SNMP communicator, the printer and
                            // the handler, is handed to the fragment's permission tracker to be
                            // started.
                            permissionTracker.start2(
                                WifiInfoLookup.WifiInfoTask(
                                    communicator,
                                    printer,
                                    resultHandler
                                )
                            )
                        }
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.AllGuidesAreShown) {
                        // AllGuidesAreShown only records that the top screen was opened.
                        fragment.logTopScreenOpen()
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.OpenChatbotIcon) {
                        // OpenChatbotIcon and ShowChatbot set the same state: content shown and
                        // badge hidden. INVISIBLE keeps each view's layout space.
                        fragment.binding.contentLayout.visibility = VISIBLE
                        fragment.binding.badgeView.visibility = INVISIBLE
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.CloseChatbotIcon) {
                        // CloseChatbotIcon and ShowChatbotMinimalized both hide the content and
                        // show the badge.
                        fragment.binding.contentLayout.visibility = INVISIBLE
                        fragment.binding.badgeView.visibility = VISIBLE
                    } else if (event is SelectFragmentViewModel.ChatbotEvent.ShowRecommendAppVersionUpdateDialog) {
                        // The event carries a string resource id for the function name. That name
                        // is put into the update recommendation message.
                        val functionName: CharSequence =
                            fragment.getString(event.functionNameResId)
                        val message: String = fragment.getString(R.string.msg_guide_recommend_app_version_update, functionName)
                        // The OK button has a null listener, so pressing it only closes the
                        // dialog.
                        AlertDialogBuilder(fragment.mainActivity)
                            .setTitle(null)
                            .setMessage(message)
                            .setPositiveButton(R.string.common_msg_label_dialog_ok_lower, null)
                            .show()
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.StartCpcNavigation) {
                        // The three CPC navigation branches differ only in the SCREEN_ID extra:
                        // setup, afterPeriod or celServiceNavigation. requireActivity throws
                        // IllegalStateException when the fragment is not attached.
                        val intent =
                            Intent(
                                fragment.requireActivity(),
                                CpcNavigationActivity::class.java
                            )
                        intent.putExtra(
                            "SCREEN_ID",
                            "setup"
                        )
                        fragment.startActivity(intent)
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.StartCpcNavigationAfterPeriod) {
                        val intent =
                            Intent(
                                fragment.requireActivity(),
                                CpcNavigationActivity::class.java
                            )
                        intent.putExtra(
                            "SCREEN_ID",
                            "afterPeriod"
                        )
                        fragment.startActivity(intent)
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.StartCpcNavigationCel) {
                        val intent =
                            Intent(
                                fragment.requireActivity(),
                                CpcNavigationActivity::class.java
                            )
                        intent.putExtra(
                            "SCREEN_ID",
                            "celServiceNavigation"
                        )
                        fragment.startActivity(intent)
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.StartCpcGetSupport) {
                        val mainActivity = fragment.mainActivity
                        val fragmentManager = mainActivity.supportFragmentManager
                        // The support dialog is posted only when the activity's fragment manager
                        // holds nothing tagged dialog.
                        if (fragmentManager.findFragmentByTag("dialog") == null) {
                            mainActivity.runOnUiThread(DialogRunnable(mainActivity, 0))
                        }
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.FinishGetCpcSupportAndRequestValuateGuides) {
                        // The dismiss runnable runs 100 ms later on the main looper.
                        // showGuidesIfNeed is called at once, so the guide request starts before
                        // that dismissal runs.
                        val mainThreadHandler = Handler(Looper.getMainLooper())
                        mainThreadHandler.postDelayed(
                            DismissDialogRunnable(fragment, 1), 100L
                        )
                        val printer = fragment.printer
                        // With no printer the dialog is still dismissed, but no guides are
                        // requested.
                        if (printer != null) {
                            fragment.printerListViewModel.showGuidesIfNeed(printer)
                        }
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.FinishCelGetSupport) {
                        // FinishCelGetSupport posts the same delayed runnable, with the same 100
                        // ms delay, as DismissCommonProgressDialog.
                        val mainThreadHandler = Handler(Looper.getMainLooper())
                        mainThreadHandler.postDelayed(
                             DelayedUiRunnable(fragment, 1), 100L
                        )
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ContinueCloud) {
                        // Each call builds a new handler from the main activity. The boolean
                        // passed to startCommunicationThread is the only difference between
                        // ContinueCloud (false) and ContinueEnhancedScan (true).
                        FunctionItemClickHandler(fragment.mainActivity).showConnectingDialog()
                        FunctionItemClickHandler(fragment.mainActivity).startCommunicationThread(false)
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ContinueEnhancedScan) {
                        FunctionItemClickHandler(fragment.mainActivity).showConnectingDialog()
                        FunctionItemClickHandler(fragment.mainActivity).startCommunicationThread(true)
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowChatbot) {
                        fragment.binding.contentLayout.visibility = VISIBLE
                        fragment.binding.badgeView.visibility = INVISIBLE
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowChatbotMinimalized) {
                        fragment.binding.contentLayout.visibility = INVISIBLE
                        fragment.binding.badgeView.visibility = VISIBLE
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.NotShowChatbot) {
                        fragment.binding.contentLayout.visibility = INVISIBLE
                        fragment.binding.badgeView.visibility = INVISIBLE
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowChatbotPage) {
                        // The URL comes from a property of the ShowChatbotPage object itself, not
                        // from the event instance. A null uri means no browser is opened.
                        val url = SelectFragmentViewModel.ChatbotEvent.ShowChatbotPage.chatbotUrl
                        if (url.uri != null) {
                            val intent = Intent(Intent.ACTION_VIEW, url.uri)
                            // If opening the intent throws ActivityNotFoundException, for example
                            // when no app can handle ACTION_VIEW for the URI, an error runnable is
                            // posted instead.
                            try {
                                fragment.mainActivity.openIntent(intent, "LaunchBrowser")
                            } catch (e: ActivityNotFoundException) {
                                val activity: Activity = fragment.mainActivity
                                activity.runOnUiThread(BrowserErrorRunnable(activity, 2))
                            }
                        }
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShouldInitViews) {
                        // ShouldInitViews rebuilds the printer view pager first and then refreshes
                        // the shown printer state.
                        fragment.setupViewPager()
                        fragment.refreshPrinterState()
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.PreprocessForUi) {
                        // PreprocessForUi closes the dialogs the fragment may have open before the
                        // chatbot UI is shown: the customize navigation dialog, the search dialog,
                        // the loading dialog and the retry wait dialog. It also posts two other
                        // runnables.
                        val mainActivity = fragment.mainActivity
                        mainActivity.runOnUiThread(ActivityActionRunnable(mainActivity, 2))
                        val dialog: Fragment? = fragment.childFragmentManager.findFragmentByTag("dialog_customize_navigation")
                        if (dialog is NonCancelableDialogFragment) {
                            // Only a NonCancelableDialogFragment under dialog_customize_navigation
                            // is dismissed. Other fragments under that tag are left in place.
                            dialog.dismiss()
                        }
                        if (fragment.searchDialog != null && fragment.searchDialog?.isShowing == true) {
                            fragment.mainActivity.runOnUiThread(DismissDialogRunnable(fragment, 0))
                        }
                        fragment.mainActivity.runOnUiThread(FragmentActionRunnable(fragment, 1))
                        val loadingDialog = fragment.loadingDialog
                        // The loading dialog is dismissed directly here, while the search and
                        // retry wait dialogs are closed through runnables posted with
                        // runOnUiThread.
                        if (loadingDialog != null && loadingDialog.isShowing) {
                            loadingDialog.dismiss()
                        }
                        if (fragment.retryWaitDialog != null && fragment.retryWaitDialog?.isShowing == true) {
                            fragment.mainActivity.runOnUiThread(ActivityActionRunnable(fragment, 0))
                        }
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShouldFixPrinterNetworkAfterCheckPrinterStatus) {
                        // The retry wait dialog is built only when none exists or the existing one
                        // is not showing. A null isShowing counts as not showing.
                        if (fragment.retryWaitDialog == null || !(fragment.retryWaitDialog?.isShowing
                                ?: false)
                        ) {
                            val printer = fragment.printer
                            // The cancel action is built before the printer type check. If the
                            // printer is not a PrinterDevice, nothing is shown and the action is
                            // not used.
                            val actionForNegativeButton =
                                com.google.firebase.inappmessaging.internal.RetryWaitDialogCancelAction(fragment)
                            if (printer is PrinterDevice) {
                                val mainActivity = fragment.mainActivity
                                // The message is two strings joined by a newline: the wait text,
                                // then the communication error text.
                                val message =
                                    mainActivity.getString(R.string.common_msg_wait) + "\n" + mainActivity.getString(
                                        R.string.msg_wait_communication_error
                                    )
                                // The Retry button gets a listener holding the activity and the
                                // printer. The Cancel button wraps the cancel action, which holds
                                // the fragment.
                                val dialog: AlertDialog =
                                    AlertDialogBuilder(mainActivity)
                                        .setMessage(message)
                                        .setPositiveButton(
                                            R.string.btn_retry,
                                            PrinterConnectClickListener(
                                                mainActivity,
                                                printer
                                            )
                                        )
                                        .setNegativeButton(
                                            R.string.common_msg_label_dialog_cancel,
                                            InAppDismissListener(
                                                actionForNegativeButton
                                            )
                                        )
                                        .create()
                                val waitDialogOnShowListener =
                                    CommunicationErrorShowListener()
                                dialog.setOnShowListener(waitDialogOnShowListener)
                                // The dialog is stored in retryWaitDialog before
                                // ConfirmDialogRunnable is given the fragment. The repeat check
                                // above and PreprocessForUi both read it from that field.
                                fragment.retryWaitDialog = dialog
                                fragment.mainActivity.runOnUiThread(
                                    ConfirmDialogRunnable(
                                        fragment,
                                        0
                                    )
                                )
                            }
                        }
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShouldStartPrinterDetail) {
                        // The printer settings screen is opened with false as its only argument.
                        fragment.openPrinterSettings(false)
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowNotificationPermissionRequest) {
                        // The safe cast gives null for any printer that is not an
                        // IjCsPrinterExtension, which sends the event to the else branch. The
                        // pre-permission dialog is shown only when cpcSupport is 1 and
                        // cpcNavigationState is 1 or 3.
                        val printer = fragment.printer as? IjCsPrinterExtension
                        if (printer != null &&
                            printer.cpcSupport == 1 &&
                            (
                                printer.cpcNavigationState == 1 ||
                                    printer.cpcNavigationState == 3
                                )
                        ) {
                            val existing: Fragment? = fragment.childFragmentManager.findFragmentByTag("notification_permission")
                            // Both branches first dismiss any DialogFragment under
                            // notification_permission, so the newly shown dialog replaces the old
                            // one. dismissAllowingStateLoss does not throw when the state is
                            // already saved.
                            if (existing is DialogFragment) {
                                existing.dismissAllowingStateLoss()
                            }
                            // Closing the dialog asks for the notification permission, which exists
                            // from API 33 on; 7 is the request code its result comes back with.
                            val listener = {
                                if (Build.VERSION.SDK_INT >= 33) {
                                    fragment.requireActivity().requestPermissions(arrayOf("android.permission.POST_NOTIFICATIONS"), 7)
                                }
                            }
                            val dialogFragment =
                                PreNotificationPermissionDialogFragment()
                            dialogFragment.onCloseAction = listener
                            dialogFragment.show(fragment.childFragmentManager, "notification_permission")
                        } else {
                            val existing: Fragment? = fragment.childFragmentManager.findFragmentByTag("notification_permission")
                            if (existing is DialogFragment) {
                                existing.dismissAllowingStateLoss()
                            }
                            // Every other printer, or no printer at all, gets
                            // MessageDialogFragment2 under the same tag.
                            MessageDialogFragment2().show(
                                fragment.childFragmentManager,
                                "notification_permission"
                            )
                        }
                    } else if (event is SelectFragmentViewModel.ChatbotEvent.OpenChat) {
                        // OpenChat carries data, so the event itself is passed into the runnable
                        // along with the fragment.
                        fragment.mainActivity.runOnUiThread(
                            androidx.work.impl.background.greedy.OpenChatAction(1, fragment, event)
                        )
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowEligibilityCheckFailedErrorDialog) {
                        // Several branches log a fixed screen view name at once on the collecting
                        // coroutine. The matching dialog appears later, when the posted runnable
                        // runs.
                        AnalyticsLogger.logScreenView("InAppChatFlowNotSupportChatbot")
                        fragment.mainActivity.runOnUiThread(SelectActionRunnable(fragment, 2))
                    } else if (event is SelectFragmentViewModel.ChatbotEvent.ShowPrinterErrorDialog) {
                        AnalyticsLogger.logScreenView("InAppChatFlowOccurPrinterError")
                        // The printer error event carries its own data, so it is passed into the
                        // runnable.
                        fragment.mainActivity.runOnUiThread(
                            ConfirmEventRunnable(
                                fragment,
                                event
                            )
                        )
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.OpenAbpActivityForPPUpdate) {
                        fragment.mainActivity.runOnUiThread(FragmentActionRunnable(fragment, 2))
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.OpenAbpActivityForNotPPUpdate) {
                        fragment.mainActivity.runOnUiThread(ActivityActionRunnable(fragment, 1))
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowAbpDownloadErrorDialog) {
                        fragment.mainActivity.runOnUiThread(
                            DialogShowRunnable(
                                fragment,
                                1
                            )
                        )
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowAbpParseErrorDialog) {
                        fragment.mainActivity.runOnUiThread(
                            ActionRunnable(
                                fragment,
                                1
                            )
                        )
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowChatbotCpcNavigationDialog) {
                        AnalyticsLogger.logScreenView("InAppChatFlowGuideCpc")
                        fragment.mainActivity.runOnUiThread(
                            androidx.profileinstaller.DialogOpenRunnable(
                                fragment,
                                2
                            )
                        )
                    } else if (event is SelectFragmentViewModel.ChatbotEvent.ShowWebManualNotificationError) {
                        fragment.mainActivity.runOnUiThread(
                            SelectUiRunnable(
                                fragment,
                                1
                            )
                        )
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.StartCpcNavigationChatbot) {
                        fragment.mainActivity.runOnUiThread(
                            SelectNavigationRunnable(
                                fragment,
                                1
                            )
                        )
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowTokenUpdateFailedDialog) {
                        fragment.mainActivity.runOnUiThread(
                            SelectTaskRunnable(
                                fragment,
                                1
                            )
                        )
                    } else if (event is SelectFragmentViewModel.ChatbotEvent.ShowWebManualHomeError) {
                        // Both errorCodeArgs and its resolved support code can be null. In either
                        // case no dialog is shown, and the event is still consumed.
                        val errorCodeStr = event.errorCodeArgs?.resolveSupportCode()
                        if (errorCodeStr != null) {
                            fragment.mainActivity.runOnUiThread(
                                SelectFragmentMessageTask(
                                    fragment,
                                    errorCodeStr
                                )
                            )
                        }
                    } else if (event is SelectFragmentViewModel.ChatbotEvent.ShowTokenUpdateFailedInCpcRegistrationCheckStepDialog) {
                        // The event instance is passed into the runnable together with the
                        // fragment.
                        fragment.mainActivity.runOnUiThread(
                            androidx.window.embedding.TokenUpdateFailedRunnable(
                                2,
                                fragment,
                                event
                            )
                        )
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowErrorAlreadyResolvedDialog) {
                        AnalyticsLogger.logScreenView("InAppChatFlowResolvedError")
                        fragment.mainActivity.runOnUiThread(
                            androidx.activity.ErrorAlreadyResolvedRunnable(
                                fragment,
                                1
                            )
                        )
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowCommonProgressDialog) {
                        fragment.mainActivity.runOnUiThread(
                            DialogShowTask(
                                fragment,
                                1
                            )
                        )
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.DismissCommonProgressDialog) {
                        // The common progress dialog is closed after a 100 ms delay on the main
                        // looper, by the same runnable that FinishCelGetSupport uses.
                        val mainThreadHandler = Handler(Looper.getMainLooper())
                        mainThreadHandler.postDelayed(
                             DelayedUiRunnable(fragment, 1),
                            100L
                        )
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowNotificationErrorDialog) {
                        // ShowMessageRunnable takes only the fragment, with no extra argument.
                        fragment.mainActivity.runOnUiThread(ShowMessageRunnable(fragment))
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowFirmwareUpdateRequiredErrorDialog) {
                        AnalyticsLogger.logScreenView("InAppChatFlowNotSupportFirmVersion")
                        fragment.mainActivity.runOnUiThread(
                            DispatchRunnable(
                                fragment,
                                2
                            )
                        )
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowIllegalTankDetectedDialog) {
                        AnalyticsLogger.logScreenView("InAppChatFlowNotGenuineConsumables")
                        fragment.mainActivity.runOnUiThread(ConfirmDialogRunnable(fragment, 1))
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowCpcGetPrinterListFailedDialog) {
                        fragment.mainActivity.runOnUiThread(
                            ErrorDialogRunnable(
                                fragment,
                                0
                            )
                        )
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowCpcNotSupportDialog) {
                        fragment.mainActivity.runOnUiThread(ActionRunnable(fragment, 0))
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowNormalBalloon) {
                        // The balloon branches use the printer's MAC address to choose the adapter
                        // page to change. The normal balloon uses setInfoVisibility, the Cv
                        // balloon uses setEditVisibility, and a null printer skips the change.
                        val printer = fragment.printer
                        if (printer != null) {
                            fragment.mPrinterRegionViewPagerAdapter.setInfoVisibility(
                                VISIBLE,
                                printer.macAddress
                            )
                        }
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.DismissNormalBalloon) {
                        val printer = fragment.printer
                        if (printer != null) {
                            // GONE removes the balloon from the layout, unlike INVISIBLE, which
                            // keeps its space.
                            fragment.mPrinterRegionViewPagerAdapter.setInfoVisibility(
                                GONE,
                                printer.macAddress
                            )
                        }
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.ShowCvBalloon) {
                        val printer = fragment.printer
                        if (printer != null) {
                            fragment.mPrinterRegionViewPagerAdapter.setEditVisibility(VISIBLE, printer.macAddress)
                        }
                    } else if (event == SelectFragmentViewModel.ChatbotEvent.DismissCvBalloon) {
                        val printer = fragment.printer
                        if (printer != null) {
                            fragment.mPrinterRegionViewPagerAdapter.setEditVisibility(GONE, printer.macAddress)
                        }
                    } else {
                        // Any ChatbotEvent without a branch above reaches this line. The exception
                        // leaves collect and propagates through repeatOnLifecycle to the caller,
                        // and the event has already been removed from the list. A new ChatbotEvent
                        // therefore needs its own branch here.
                        throw NoWhenBranchMatchedException()
                    }
                }
            }
        }
    }
}
