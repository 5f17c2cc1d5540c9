/*
 * Turns the state of four view models into changes on the printer function menu screen while the
 * activity is at least started. invoke runs one coroutine per state flow inside repeatOnLifecycle.
 * The first coroutine also shows or hides the progress overlay from cpcInfoState. Every coroutine
 * handles events one at a time: it takes the first queued event, removes it from the view model's
 * mutable state, and then acts on it, so each state update can hand over the next event. The
 * handlers read and write shared activity fields (mPrinter, ikkyuRegistering, showCvAgreement,
 * cvServiceAgreementShown, questionnaireLaunched) that other activity code also uses.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import app.dialog.AlertDialogBuilder
import app.cpc2.PrinterStatusHolder.PrinterStatus
import app.dialog3.ActionClickListener2
import app.dialog3.ConnectIdDialogFragment
import app.dialog3.CpcCancelConfirmDialogViewModel.CancelConfirmEvent
import app.dialog3.CvServiceAgreeDialog
import app.dialog3.DialogRunnable
import app.dialog3.DialogUtils
import app.dialog3.ResourceMessageDialogFragment
import app.dialog3.UnregisterConfirmDialog
import app.dialog3.UnregisterViewModel
import app.media.PrinterNameUtil
import app.printer.notify.ServerUrls
import app.printer.select2.ActivityActionRunnable
import app.printer.ui.BrowserLauncher
import app.printer.ui.OptionFlags
import R.PostDelayedRunnable
import app.viewmodel2.cancelCpcRegistrationCoroutine
import app.viewmodel2.CpcInfoRefreshContinuation
import app.viewmodel2.PrinterFunctionMenuViewModel
import app.viewmodel2.PrinterFunctionViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds no state of its own; every view, view model, launcher and flag it touches is read from or
 * written to the wrapped activity, so it must be created with an activity whose binding and view
 * models are set up before invoke runs.
 */
class UiStateHandlingCoroutine(
    private val activity: PrinterFunctionMenuActivity
) {

    /**
     * Suspends for the activity's whole lifetime: repeatOnLifecycle returns only once the
     * lifecycle is destroyed, so the caller should launch this from a lifecycle-bound scope rather
     * than await it.
     */
    suspend fun invoke() {
        // The block starts each time the activity reaches STARTED and is cancelled when it drops
        // below, so the four collectors exist only while the screen can be seen. Events queued
        // while it is stopped stay in the view models' state until a collector removes them.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            launch {
                // Reads activity.binding on every emission, not once, so each state is drawn on
                // the binding the activity holds at that moment.
                activity.printerFunctionViewModel.uiState.collect { state ->
                    val binding = activity.binding

                    // cpcInfoState alone decides the overlay. Idle and Finished hide it, and any
                    // containers or buttons set by an earlier state stay as they were beneath the
                    // hidden overlay.
                    when (val cpcState = state.cpcInfoState) {
                        is PrinterStatus.Idle,
                        is PrinterStatus.Finished -> {
                            binding.progressOverlay.visibility = View.GONE
                        }

                        is PrinterStatus.InProgress -> {
                            // InProgress and Failed share the overlay but show opposite
                            // containers, so moving between them swaps the connecting and failed
                            // views without leaving both visible.
                            binding.progressOverlay.visibility = View.VISIBLE
                            binding.connectingContainer.visibility = View.VISIBLE
                            binding.failedContainer.visibility = View.GONE

                            // The format argument is the printer_name string resource, not the
                            // connected printer's name, so the title reads the same for every
                            // printer.
                            val titleFormat =
                                activity.getString(R.string.message_printer_function_connecting)
                            val connectingTitle =
                                titleFormat.format(activity.getString(R.string.printer_name))
                            binding.connectingMessage.text = connectingTitle

                            // The kind of work in progress, by its position in the enum
                            when (cpcState.kind.ordinal) {
                                // Ordinal 0 shows the registering statement and both buttons.
                                // Ordinal 1 shows the same layout with the unregistering
                                // statement.
                                0 -> {
                                    binding.statusMessage.visibility = View.VISIBLE
                                    binding.statusMessage.text =
                                        activity.getString(R.string.statement_printer_function_registering)
                                    binding.actionButton.visibility = View.VISIBLE
                                    binding.secondaryButton.visibility = View.VISIBLE
                                }

                                1 -> {
                                    binding.statusMessage.visibility = View.VISIBLE
                                    binding.statusMessage.text =
                                        activity.getString(R.string.statement_printer_function_unregistering)
                                    binding.actionButton.visibility = View.VISIBLE
                                    binding.secondaryButton.visibility = View.VISIBLE
                                }

                                // Ordinal 2 keeps only the connecting title: the status line and
                                // both buttons are hidden.
                                2 -> {
                                    binding.statusMessage.visibility = View.GONE
                                    binding.actionButton.visibility = View.GONE
                                    binding.secondaryButton.visibility = View.GONE
                                }

                                else -> throw NoWhenBranchMatchedException()
                            }
                        }

                        is PrinterStatus.Failed -> {
                            // Failed repeats the title-and-detail pattern of InProgress: both
                            // texts are format strings filled with the printer_name resource.
                            binding.progressOverlay.visibility = View.VISIBLE
                            binding.connectingContainer.visibility = View.GONE
                            binding.failedContainer.visibility = View.VISIBLE

                            val titleFormat =
                                activity.getString(R.string.failed_printer_function_title)
                            binding.failedMessage.text =
                                titleFormat.format(activity.getString(R.string.printer_name))

                            val detailFormat =
                                activity.getString(R.string.failed_printer_function_message)
                            binding.failedDetail.text =
                                detailFormat.format(activity.getString(R.string.printer_name))
                        }
                    }

                    // Only the first queued event is handled per emission. The removal below
                    // changes the state, and the next emission brings the following event.
                    state.events.firstOrNull()?.let { event ->
                        val viewModel = activity.printerFunctionViewModel
                        // filter drops every entry equal to the event, so equal events queued
                        // twice collapse into one handling. The removal happens before the event
                        // is acted on.
                        viewModel.mutableUiState.update { current ->
                            current.copy(events = current.events.filter { it != event })
                        }

                        when (event) {
                            // Posts ActivityActionRunnable with 2. The same runnable also starts
                            // several other branches here and in the menu collector.
                            PrinterFunctionViewModel.UiEvent.DismissProgressDialog ->
                                activity.runOnUiThread(ActivityActionRunnable(activity, 2))

                            // Runs the same runnable with 2, starts the info refresh in the view
                            // model's own scope so it is not cancelled with this collector, and
                            // shows the success dialog at once without waiting for that refresh.
                            PrinterFunctionViewModel.UiEvent.FinishCpcRegistrationCancel -> {
                                activity.runOnUiThread(ActivityActionRunnable(activity, 2))
                                viewModel.viewModelScope.launch(
                                    block = { CpcInfoRefreshContinuation(viewModel).run() }
                                )
                                val message = activity.getString(
                                    R.string.message_printer_function_cancel_success
                                ).format(activity.getString(R.string.printer_name))
                                DialogUtils.createMessageDialog(
                                    activity,
                                    activity.getString(R.string.title_printer_function),
                                    message
                                ).show()
                            }

                            // This and the other error branches below show untitled message
                            // dialogs. They differ only in which string resource they show, and
                            // some fill it with a resource name.
                            PrinterFunctionViewModel.UiEvent.ShowAccessTokenUpdateErrorDialog -> {
                                DialogUtils.createMessageDialog(
                                    activity,
                                    null,
                                    activity.getString(R.string.error_cpc_request_common)
                                ).show()
                            }

                            PrinterFunctionViewModel.UiEvent.ShowRenneRiaFetchErrorDialog -> {
                                DialogUtils.createMessageDialog(
                                    activity,
                                    null,
                                    activity.getString(R.string.error_define_app_type)
                                ).show()
                            }

                            PrinterFunctionViewModel.UiEvent.ShowCpcCancelFailureDialog -> {
                                val message =
                                    activity.getString(R.string.retry_printer_function_failed_message)
                                DialogUtils.createMessageDialog(
                                    activity,
                                    null,
                                    message.format(activity.getString(R.string.printer_name))
                                ).show()
                            }

                            PrinterFunctionViewModel.UiEvent.ShowCpcPrinterListRequestErrorDialog -> {
                                DialogUtils.createMessageDialog(
                                    activity,
                                    null,
                                    activity.getString(R.string.error_check_internet)
                                ).show()
                            }

                            // The catalog error text is filled with the advanced_print_tools
                            // resource, not the printer name.
                            PrinterFunctionViewModel.UiEvent.ShowGetCvCatalogErrorDialog -> {
                                val message = activity.getString(R.string.error_cv_catalog)
                                DialogUtils.createMessageDialog(
                                    activity,
                                    null,
                                    message.format(activity.getString(R.string.advanced_print_tools))
                                ).show()
                            }

                            PrinterFunctionViewModel.UiEvent.ShowRefreshTokenFetchErrorDialog -> {
                                DialogUtils.createMessageDialog(
                                    activity,
                                    null,
                                    activity.getString(R.string.alert_error_notest_check)
                                ).show()
                            }

                            is PrinterFunctionViewModel.UiEvent.OpenRenneRiaLoginPage -> {
                                // The event carries the URL as a string, and toUri parses it
                                // before a new BrowserLauncher opens it.
                                BrowserLauncher(activity).launchBrowser(event.url.toUri())
                            }

                            is PrinterFunctionViewModel.UiEvent.ShowReLoginRenneRiaDialog -> {
                                // Uses getString with a format argument. For the printer_name
                                // placeholder this gives the same result as the format calls
                                // elsewhere.
                                val message = activity.getString(
                                    R.string.message_printer_function_no_auth,
                                    activity.getString(R.string.printer_name)
                                )
                                // The event itself goes to OpenHelpLinkAction, and that action
                                // runs through ActionClickListener2 only when OK is pressed.
                                val clickAction = OpenHelpLinkAction(activity, event)
                                AlertDialogBuilder(activity)
                                    .setMessage(message)
                                    .setPositiveButton(
                                        R.string.common_ok,
                                        ActionClickListener2(clickAction)
                                    )
                                    .create()
                                    .show()
                            }

                            // Ends like the cancel case, with the same runnable and then a success
                            // dialog, but starts no refresh.
                            PrinterFunctionViewModel.UiEvent.FinishCpcRegistrationStatusUpdate -> {
                                activity.runOnUiThread(ActivityActionRunnable(activity, 2))
                                DialogUtils.createMessageDialog(
                                    activity,
                                    null,
                                    activity.getString(
                                        R.string.message_printer_function_success,
                                        activity.getString(R.string.printer_name)
                                    )
                                ).show()
                            }

                            PrinterFunctionViewModel.UiEvent.ShowProgressDialog -> {
                                // Skips posting when any fragment is tagged "dialog".
                                // ErrorDialogFragment from the browser fallback below uses that
                                // tag too, so while it is showing, no progress runnable is posted.
                                if (activity.supportFragmentManager.findFragmentByTag("dialog") == null) {
                                    activity.runOnUiThread(DialogRunnable(activity, 0))
                                }
                            }

                            // Refreshes the tools at once, then reconnects and refreshes with a
                            // timeout of 7000, shorter than the 20000 used after the agreement flow.
                            PrinterFunctionViewModel.UiEvent.FinishGetCvCatalog -> {
                                // The tools are refreshed first, then the activity connects again
                                // with a 7000 timeout.
                                viewModel.refreshCvTools()
                                activity.connectAndRefresh(7000)
                            }

                            PrinterFunctionViewModel.UiEvent.ShowCvServiceAgreement -> {
                                // Sets the flag before the dialog is shown. The argument bundle
                                // tells the agreement dialog which action it was opened for.
                                activity.cvServiceAgreementShown = true
                                val dialog = CvServiceAgreeDialog()
                                dialog.arguments = bundleOf(
                                    "cv_service_agree_dialog" to "cv_service_on_click"
                                )
                                dialog.show(
                                    activity.supportFragmentManager,
                                    "dialog_cv_service_agree"
                                )
                            }

                            // Launched through the activity's result launcher with launch value
                            // ABP_EXECUTING_WEB_SHARE_CV_TOOL. The menu view model's events of the
                            // same name use startActivityForResult and ABP_EXECUTING_FUNCTION
                            // instead, so their results come back by different routes.
                            PrinterFunctionViewModel.UiEvent.OpenAbpActivityForNotPPUpdate -> {
                                activity.resultLauncher.launch(
                                    Intent().apply {
                                        setClass(activity, AbpActivity::class.java)
                                        putExtra(
                                            "ABP_SITUATION",
                                            "ABP_PP_NOT_UPDATE"
                                        )
                                        putExtra(
                                            "ABP_LAUNCH",
                                            "ABP_EXECUTING_WEB_SHARE_CV_TOOL"
                                        )
                                    }
                                )
                            }

                            // Same as the branch above except for the situation extra,
                            // ABP_PP_UPDATE instead of ABP_PP_NOT_UPDATE.
                            PrinterFunctionViewModel.UiEvent.OpenAbpActivityForPPUpdate -> {
                                activity.resultLauncher.launch(
                                    Intent().apply {
                                        setClass(activity, AbpActivity::class.java)
                                        putExtra(
                                            "ABP_SITUATION",
                                            "ABP_PP_UPDATE"
                                        )
                                        putExtra(
                                            "ABP_LAUNCH",
                                            "ABP_EXECUTING_WEB_SHARE_CV_TOOL"
                                        )
                                    }
                                )
                            }

                            PrinterFunctionViewModel.UiEvent.ShowPpDownloadErrorDialog -> {
                                // Id 5 is also passed by the menu's internet failure event, and id
                                // 6 by its failure event, so these events share whatever dialogs
                                // the activity maps to those ids.
                                activity.showDialog(5)
                            }

                            PrinterFunctionViewModel.UiEvent.ShowPpParseErrorDialog -> {
                                activity.showDialog(6)
                            }

                            PrinterFunctionViewModel.UiEvent.FinishCvServiceAgreementFlow -> {
                                // The agreement asked for on resume is answered: later resumes connect again.
                                activity.showCvAgreement = false
                                // Reconnects with 20000, the longer of the two timeouts passed to
                                // connectAndRefresh here.
                                activity.connectAndRefresh(20000)
                            }

                            PrinterFunctionViewModel.UiEvent.OpenAboutMidaNixPage,
                            PrinterFunctionViewModel.UiEvent.OpenAboutWebInfoPrintPage -> {
                                // Both events open the same page. The URL template is filled first
                                // with the OS version, then with the name of activity.mPrinter,
                                // which FinishResolveIpAddress may have replaced.
                                val baseUrl = ServerUrls.CV_WEB_LAYOUT_INTRODUCTION
                                val osVersion = ServerUrls.getOsVersion()
                                val printerName = PrinterNameUtil.getPrinterName(activity.mPrinter)
                                val formattedUrl = baseUrl.format(osVersion, printerName)
                                BrowserLauncher(activity).launchBrowser(formattedUrl.toUri())
                            }
                        }
                    }
                }
            }

            launch {
                // The second collector consumes menu events with the same remove-first pattern,
                // writing to the view model's _uiState.
                activity.mPrinterFunctionMenuViewModel.uiState.collect { state ->
                    state.events.firstOrNull()?.let { event ->
                        val viewModel = activity.mPrinterFunctionMenuViewModel
                        viewModel._uiState.update { current ->
                            current.copy(events = current.events.filter { currentEvent -> currentEvent != event })
                        }

                        when (event) {
                            PrinterFunctionMenuViewModel.UiEvent.DismissProgressDialog ->
                                activity.runOnUiThread(ActivityActionRunnable(activity, 2))

                            is PrinterFunctionMenuViewModel.UiEvent.FinishResolveIpAddress -> {
                                // Posts the runnable with 2 before storing the resolved printer.
                                // Later branches that read activity.mPrinter see the new value.
                                activity.runOnUiThread(ActivityActionRunnable(activity, 2))
                                activity.mPrinter = event.printer
                            }

                            PrinterFunctionMenuViewModel.UiEvent.ShowFailureDialog -> {
                                // ikkyuRegistering is cleared on each outcome that ends the
                                // connect-ID flow: failure, internet failure, success and both
                                // server errors.
                                activity.ikkyuRegistering = false
                                activity.showDialog(6)
                            }

                            PrinterFunctionMenuViewModel.UiEvent.ShowProgressDialog -> {
                                // Posts runnable 3 through the main looper with a 100 ms delay
                                // instead of running it on the spot.
                                Handler(Looper.getMainLooper()).postDelayed(
                                    PostDelayedRunnable(activity, 3),
                                    100
                                )
                            }

                            is PrinterFunctionMenuViewModel.UiEvent.StartResolveIpAddress -> {
                                // The callback hears of the missing permission only for a
                                // PrinterDevice with connection type 2. The branch does not return
                                // after it, so the connect thread is still requested.
                                val printer = event.printer
                                if (
                                    printer is PrinterDevice &&
                                    printer.connectionType == 2 &&
                                    !activity.hasLocationPermission()
                                ) {
                                    event.callback.onPermissionRequired(printer)
                                }
                                // The thread is given activity.mPrinter, the event's callback and
                                // its ChromeOS NSD timeout. A false result posts runnable 2 right
                                // away.
                                if (
                                    !activity.startConnectThread(
                                        activity.mPrinter,
                                        event.callback,
                                        event.chromeOsNsdTimeout
                                    )
                                ) {
                                    activity.runOnUiThread(ActivityActionRunnable(activity, 2))
                                }
                            }

                            is PrinterFunctionMenuViewModel.UiEvent.ShowQuestionnaire -> {
                                // Type 2 opens QuestionnaireActivity with no extra. Any other
                                // value opens QuestionnaireType3Activity with the type as
                                // QUESTIONNAIRE_LAUNCH; for example, type 3 or type 1 both arrive
                                // there carrying that number.
                                val questionnaireType = event.ijPrinter.pliQuestionnaireType
                                val intent = Intent()
                                if (questionnaireType == 2) {
                                    intent.setClass(
                                        activity,
                                        QuestionnaireActivity::class.java
                                    )
                                } else {
                                    intent.putExtra(
                                        "QUESTIONNAIRE_LAUNCH",
                                        questionnaireType
                                    )
                                    intent.setClass(
                                        activity,
                                        QuestionnaireType3Activity::class.java
                                    )
                                }
                                // The flag is set before startActivity, so it is already true when
                                // the activity next pauses.
                                activity.questionnaireLaunched = true
                                activity.startActivity(intent)
                            }

                            PrinterFunctionMenuViewModel.UiEvent.ShowEisPrinterErrorDialog -> {
                                // Dialog id 4 is used by this event alone.
                                activity.showDialog(4)
                            }

                            PrinterFunctionMenuViewModel.UiEvent.ShowConnectionFailureDialogForInternet -> {
                                activity.ikkyuRegistering = false
                                activity.showDialog(5)
                            }

                            is PrinterFunctionMenuViewModel.UiEvent.ShowConnectIdSuccessDialog -> {
                                // The connect ID from the event reaches ConnectIdDialogFragment
                                // only through its argument bundle.
                                activity.ikkyuRegistering = false
                                val dialog = ConnectIdDialogFragment()
                                dialog.arguments = bundleOf("key_args_connect_id" to event.connectID)
                                dialog.show(
                                    activity.supportFragmentManager,
                                    "show_connect_id_dialog"
                                )
                            }

                            PrinterFunctionMenuViewModel.UiEvent.ShowConnectIdFailureServerDisconnectDialog -> {
                                activity.ikkyuRegistering = false
                                // The two server error branches use the same fragment class and
                                // tag and differ only in the message id they pass.
                                val dialog = ResourceMessageDialogFragment()
                                dialog.arguments =
                                    bundleOf("key_args_message_id" to R.string.error_server_down)
                                dialog.show(
                                    activity.supportFragmentManager,
                                    "connect_id_error_dialog"
                                )
                            }

                            PrinterFunctionMenuViewModel.UiEvent.ShowConnectIdFailureServerErrorDialog -> {
                                activity.ikkyuRegistering = false
                                val dialog = ResourceMessageDialogFragment()
                                dialog.arguments =
                                    bundleOf("key_args_message_id" to R.string.error_server_fail)
                                dialog.show(
                                    activity.supportFragmentManager,
                                    "connect_id_error_dialog"
                                )
                            }

                            PrinterFunctionMenuViewModel.UiEvent.ShowRecommendAppVersionUpdateDialog -> {
                                // The update message is filled with the app_name_jp resource. The
                                // OK button is given no listener.
                                val message =
                                    activity.getString(R.string.alert_error_need_to_update)
                                        .format(activity.getString(R.string.app_name_jp))
                                AlertDialogBuilder(activity)
                                    .setTitle(null)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.common_ok, null)
                                    .create()
                                    .show()
                            }

                            PrinterFunctionMenuViewModel.UiEvent.OpenCelServiceNavigation -> {
                                activity.startActivity(
                                    Intent().apply {
                                        // CpcNavigationActivity is started with SCREEN_ID
                                        // celServiceNavigation and no result is requested.
                                        setClass(activity, CpcNavigationActivity::class.java)
                                        putExtra(
                                            "SCREEN_ID",
                                            "celServiceNavigation"
                                        )
                                    }
                                )
                            }

                            is PrinterFunctionMenuViewModel.UiEvent.OpenChromeCustomTabsForIkkyu -> {
                                // Uses the activity's browserLauncher field, where other branches
                                // create a new BrowserLauncher.
                                activity.browserLauncher.openMembershipPage(event.uri)
                            }

                            is PrinterFunctionMenuViewModel.UiEvent.OpenBrowserForIkkyu -> {
                                // An ActivityNotFoundException that escapes openIntent is caught,
                                // and ErrorDialogFragment is shown instead under the "dialog" tag.
                                val uri = event.url.toUri()
                                try {
                                    activity.openIntent(
                                        Intent("android.intent.action.VIEW", uri),
                                        "LaunchIkkyu"
                                    )
                                } catch (_: ActivityNotFoundException) {
                                    PrinterConnectActivity.ErrorDialogFragment().show(
                                        activity.supportFragmentManager,
                                        "dialog"
                                    )
                                }
                            }

                            PrinterFunctionMenuViewModel.UiEvent.ShowIkkyuConnectionErrorDialog -> {
                                // Dialog id 7 is used only by this event.
                                activity.showDialog(7)
                            }

                            is PrinterFunctionMenuViewModel.UiEvent.OpenEidLink -> {
                                // The event's url goes straight into the intent with no toUri
                                // call. The options set autoScan and showHidden before
                                // openIntentWithOptions opens it.
                                val intent = Intent("android.intent.action.VIEW", event.url)
                                val options = OptionFlags()
                                options.autoScan = true
                                options.showHidden = true
                                activity.openIntentWithOptions(intent, options, "LaunchBrowser")
                            }

                            is PrinterFunctionMenuViewModel.UiEvent.LaunchPaperSettingManual -> {
                                // Opens the manual with the activity's shared browserLauncher.
                                activity.browserLauncher.launchBrowser(event.url.toUri())
                            }

                            is PrinterFunctionMenuViewModel.UiEvent.OpenAbpActivityForNotPPUpdate -> {
                                // The request code comes from the event, so the caller of the
                                // event decides how the activity's result callback will tell this
                                // launch apart.
                                activity.startActivityForResult(
                                    Intent().apply {
                                        setClass(activity, AbpActivity::class.java)
                                        putExtra(
                                            "ABP_SITUATION",
                                            "ABP_PP_NOT_UPDATE"
                                        )
                                        putExtra("ABP_LAUNCH", "ABP_EXECUTING_FUNCTION")
                                    },
                                    event.requestCode
                                )
                            }

                            is PrinterFunctionMenuViewModel.UiEvent.OpenAbpActivityForPPUpdate -> {
                                // Differs from the branch above only in the ABP_PP_UPDATE
                                // situation extra.
                                activity.startActivityForResult(
                                    Intent().apply {
                                        setClass(activity, AbpActivity::class.java)
                                        putExtra(
                                            "ABP_SITUATION",
                                            "ABP_PP_UPDATE"
                                        )
                                        putExtra("ABP_LAUNCH", "ABP_EXECUTING_FUNCTION")
                                    },
                                    event.requestCode
                                )
                            }
                        }
                    }
                }
            }

            launch {
                // The third collector reads the connect ID view model. The local named binding
                // holds that view model, not a view binding.
                activity.connectIdViewModel.stateFlow.collect { state ->
                    state.events.firstOrNull()?.let { event ->
                        val binding = activity.connectIdViewModel
                        binding.state.update { current ->
                            current.copy(events = current.events.filter { currentEvent -> currentEvent != event })
                        }

                        when (event) {
                            // Back is removed from the queue like any other event but has no other
                            // effect.
                            CancelConfirmEvent.Back -> Unit
                            // Cancel opens the final unregister confirmation under the
                            // CpcCancelFinalConfirmDialog tag.
                            CancelConfirmEvent.Cancel -> {
                                UnregisterConfirmDialog().show(
                                    activity.supportFragmentManager,
                                    "CpcCancelFinalConfirmDialog"
                                )
                            }
                        }
                    }
                }
            }

            launch {
                // The fourth collector reads the cancel view model. Here binding holds the first
                // event, and null means the queue is empty.
                activity.cancelViewModel.state.collect { state ->
                    val binding = state.events.firstOrNull()
                    if (binding != null) {
                        val unregisterViewModel = activity.cancelViewModel
                        unregisterViewModel.state.update { current ->
                            current.copy(events = current.events.filter { currentEvent -> currentEvent != binding })
                        }

                        when (binding) {
                            // Back only clears the event.
                            UnregisterViewModel.UiEvent.Back -> Unit
                            // The cancellation runs in the printer function view model's scope, so
                            // stopping the activity does not cancel it midway.
                            UnregisterViewModel.UiEvent.Cancel -> {
                                val viewModel = activity.printerFunctionViewModel
                                viewModel.viewModelScope.launch(
                                    block = { viewModel.cancelCpcRegistrationCoroutine() }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
