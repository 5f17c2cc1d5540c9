/*
 * Turns the queue of one-shot UI events held in the EULA view model's state into dialogs,
 * navigation and activity calls. collectEvents keeps a collection running only while the activity
 * is started: EulaEventsLauncher starts it as a coroutine in that lifecycle-bound scope,
 * EulaEventsDispatcher collects viewModel.state, and EulaEventHandler receives each state value.
 * Each emission handles only the first pending event and then removes it from mutableState, so
 * events are consumed one per emission in queue order. Many branches pair a message dialog with a
 * dismiss listener that carries out the follow-up step.
 */
package app.eula

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.dialog3.AuthenticationCompleteDialogFragment
import app.dialog3.MidaNixAgreementDialog
import app.dialog3.DialogRunnable
import app.dialog3.DialogUtils
import app.dialog3.FinishMessageDialog
import app.printer.select2.ActivityActionRunnable
import app.printer.ui.BrowserLauncher
import app.viewmodel2.ErrorKind
import app.viewmodel2.EulaActivityViewModel.EulaEventsHandler
import app.viewmodel2.EulaActivityViewModel.EulaViewState
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseTabActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CpcNavigationActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class EulaEventsCollector(
    private val activity: EulaActivity,
) {
    /**
     * Suspends until the activity is destroyed; repeatOnLifecycle cancels the block when the
     * activity drops below STARTED and runs it again on the next start, so a fresh launcher and
     * dispatcher are built each time. Events left in the state while stopped are not removed,
     * because removal only happens inside emit.
     */
    suspend fun collectEvents() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            EulaEventsLauncher(activity).launchIn(this)
        }
    }

    class EulaEventsLauncher(
        private val activity: EulaActivity,
    ) {
        /**
         * The scope given here is the repeatOnLifecycle block's scope, so this coroutine is
         * cancelled together with that block.
         */
        fun launchIn(scope: CoroutineScope) {
            scope.launch {
                EulaEventsDispatcher(activity).dispatch()
            }
        }

        class EulaEventsDispatcher(
            private val activity: EulaActivity,
        ) {
            /**
             * Every value of the view model's state goes to one EulaEventHandler; it holds nothing
             * but the activity, so one instance serves the whole collection.
             */
            suspend fun dispatch() {
                activity.viewModel.state.collect(EulaEventHandler(activity))
            }

            class EulaEventHandler(
                private val activity: EulaActivity,
            ) : FlowCollector<EulaViewState> {
                override suspend fun emit(value: EulaViewState) {
                    // An empty events list ends here without touching the state, so no update and
                    // no further emission result from it.
                    val event = value.events.firstOrNull() ?: return
                    when (event) {
                        EulaEventsHandler.ShowAccountError -> {
                            // PrnSNumMsg0012 is used as a format string whose placeholder receives
                            // the app title from PrnSAppInfoTitle.
                            val rawMessage = activity.getString(R.string.PrnSNumMsg0012)
                            val message = String.format(rawMessage, activity.getString(R.string.PrnSAppInfoTitle))
                            val dialog = DialogUtils.createMessageDialog(activity, null, message)
                            dialog.setOnDismissListener(EulaDismissRefreshHome(activity))
                            dialog.show()
                        }
                        EulaEventsHandler.ShowPrinterUnsupported -> {
                            val printer = activity.printerRepository.getSelectedPrinter()
                            // Any selected printer that is not an IjCsPrinterExtension, including
                            // a null result, goes straight back to the tabs with no dialog.
                            if (printer !is IjCsPrinterExtension) {
                                activity.returnToTabs()
                            } else {
                                // pdrID picks the printer-name string: "3" gives
                                // PrnSKeyWordMsg0206, "4" gives PrnSKeyWordMsg0204, and any other
                                // value, for example "1", gives PrnSKeyWordMsg0205; that name then
                                // fills the placeholder of PrnSKeyWordMsg0201.
                                val printerNameRes = when (printer.pdrID) {
                                    "3" -> R.string.PrnSKeyWordMsg0206
                                    "4" -> R.string.PrnSKeyWordMsg0204
                                    else -> R.string.PrnSKeyWordMsg0205
                                }
                                val rawMessage = activity.getString(R.string.PrnSKeyWordMsg0201)
                                val message = String.format(rawMessage, activity.getString(printerNameRes))
                                val dialog = DialogUtils.createMessageDialog(activity, null, message)
                                dialog.setOnDismissListener(ActivityDismissListener(activity))
                                dialog.show()
                            }
                        }
                        is EulaEventsHandler.OpenBrowser -> {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(event.url))
                            // An ActivityNotFoundException from openIntent is caught and dropped
                            // with no message, so control still reaches the event removal below.
                            try {
                                activity.openIntent(intent, "LaunchBrowser")
                            } catch (e: ActivityNotFoundException) {
                            }
                        }
                        is EulaEventsHandler.OpenCustomTab -> BrowserLauncher(activity).launchBrowser(Uri.parse(event.url))
                        EulaEventsHandler.ReturnToTabs -> activity.returnToTabs()
                        EulaEventsHandler.NavigateNext -> EulaActivity.handleEvent(activity)
                        is EulaEventsHandler.ShowErrorKind -> when (event.kind) {
                            // The when covers each ErrorKind with one message; only TIMEOUT passes
                            // a title (PrnSMsg0005), and only TIMEOUT and SERVER format the app
                            // title into their text.
                            ErrorKind.TIMEOUT -> activity.showMessage(
                                activity.getString(R.string.PrnSMsg0005),
                                String.format(
                                    activity.getString(R.string.PrnSNetWorkFailuerMsg),
                                    activity.getString(R.string.PrnSAppInfoTitle),
                                ),
                            )
                            ErrorKind.SERVER -> activity.showMessage(
                                null,
                                String.format(
                                    activity.getString(R.string.eula_events_collector_text),
                                    activity.getString(R.string.PrnSAppInfoTitle),
                                ),
                            )
                            ErrorKind.OFFLINE -> activity.showMessage(null, activity.getString(R.string.PrnSMsg0002))
                            ErrorKind.RETRY -> activity.showMessage(null, activity.getString(R.string.PrnSMsg0013))
                            ErrorKind.FAILURE -> activity.showMessage(null, activity.getString(R.string.PrnSMsg_130))
                        }
                        EulaEventsHandler.ShowCreativeParkFailure -> {
                            // The fragment tag passed here is what the fragment manager later uses
                            // to find this dialog.
                            FinishMessageDialog(R.string.PrnSMsg_130).show(
                                activity.supportFragmentManager,
                                "creative_park_web_failure_dialog",
                            )
                        }
                        EulaEventsHandler.ShowCancelMessage -> {
                            // Same message as ShowRetryDialog, but dismissing it runs
                            // EulaDismissReload instead of EulaDismissRefresher.
                            val dialog = DialogUtils.createMessageDialog(activity, null, activity.getString(R.string.PrnSMsg0013))
                            dialog.setOnDismissListener(EulaDismissReload(activity))
                            dialog.show()
                        }
                        EulaEventsHandler.ShowOffline -> {
                            // Same message as ShowUserInfoError and ShowDialogB; only the dismiss
                            // listener differs.
                            val dialog = DialogUtils.createMessageDialog(activity, null, activity.getString(R.string.PrnSMsg_130))
                            dialog.setOnDismissListener(EulaDismissUpdate(activity))
                            dialog.show()
                        }
                        EulaEventsHandler.ShowCpcNotice -> {
                            FinishMessageDialog(R.string.PrnSKeyWordMsg0008).show(
                                activity.supportFragmentManager,
                                "creative_park_web_is_cpc",
                            )
                        }
                        is EulaEventsHandler.ShowPrinter -> {
                            // The event's printer is stored in pendingPayload before applyPrinter
                            // runs, while applyPrinter itself receives the repository's selected
                            // printer rather than event.printer.
                            activity.pendingPayload = event.printer
                            activity.applyPrinter(activity.printerRepository.getSelectedPrinter(), true)
                        }
                        is EulaEventsHandler.ShowPrinterSettings -> {
                            // As with ShowPrinter, the event's printer is stored in pendingPayload
                            // first, then the print settings are shown with true.
                            activity.pendingPayload = event.printer
                            activity.showPrintSettings(true)
                        }
                        EulaEventsHandler.OpenPrinterMenu -> {
                            // Built from the application context, not the activity;
                            // FLAG_ACTIVITY_CLEAR_TOP means that if a PrinterFunctionMenuActivity
                            // is already in the task, the activities above it are removed.
                            val intent = Intent(MyApplication.getAppContext(), PrinterFunctionMenuActivity::class.java)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            activity.startActivity(intent)
                        }
                        EulaEventsHandler.ReturnToTabsAlt -> {
                            activity.returnToTabs()
                        }
                        EulaEventsHandler.ShowCpcRegistration -> {
                            // The tag CPC_REGISTRATION is the one DismissCpcRegistration looks up,
                            // so the two strings must stay equal.
                            EulaActivity.CpcRegistrationDialog().show(
                                activity.supportFragmentManager,
                                "CPC_REGISTRATION",
                            )
                        }
                        EulaEventsHandler.DismissCpcRegistration -> {
                            try {
                                // A missing fragment, or one that is not a DialogFragment, leaves
                                // nothing to do; dismissAllowingStateLoss still works after the
                                // activity has saved its state, and an IllegalStateException from
                                // the fragment manager is swallowed.
                                val fragment = activity.supportFragmentManager.findFragmentByTag("CPC_REGISTRATION")
                                if (fragment is DialogFragment) {
                                    fragment.dismissAllowingStateLoss()
                                }
                            } catch (e: IllegalStateException) {
                            }
                        }
                        EulaEventsHandler.ShowDialogIfNone -> {
                            // Skipped when the fragment manager already holds a fragment tagged
                            // "dialog"; that tag is not set anywhere in this handler.
                            if (activity.supportFragmentManager.findFragmentByTag("dialog") == null) {
                                activity.runOnUiThread(DialogRunnable(activity, 0))
                            }
                        }
                        EulaEventsHandler.ScheduleFinish -> {
                            // Runs later on the main looper, 100 ms after this point; by then the
                            // event has already been removed from the state below.
                            Handler(Looper.getMainLooper()).postDelayed(ActionRunnable(activity, 0), 100L)
                        }
                        EulaEventsHandler.ShowActivityAction -> {
                            // runOnUiThread runs the runnable at once when called on the main
                            // thread, and otherwise posts it there.
                            activity.runOnUiThread(androidx.profileinstaller.DialogCloseRunnable(activity, 1))
                        }
                        EulaEventsHandler.ShowActionRunnable -> {
                            activity.runOnUiThread(ActivityActionRunnable(activity, 2))
                        }
                        EulaEventsHandler.FinishScreen -> activity.finish()
                        is EulaEventsHandler.ShowCanonLogin -> {
                            // The arguments bundle must be set before show so the fragment can
                            // read both keys when it is created.
                            val dialog = AuthenticationCompleteDialogFragment()
                            dialog.arguments = Bundle().apply {
                                putBoolean("key_is_called_enhanced_scan", event.isCalledEnhancedScan)
                                putString("key_canon_id_email", event.renneRiaEmail)
                            }
                            dialog.show(activity.supportFragmentManager, "cpc_login_dialog")
                        }
                        is EulaEventsHandler.OpenNavigation -> {
                            // FLAG_ACTIVITY_CLEAR_TOP is combined with an extra SCREEN_ID taken
                            // from the event's token; when the token is null the extra's value is
                            // null.
                            val intent = Intent(activity, CpcNavigationActivity::class.java).apply {
                                setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                putExtra("SCREEN_ID", event.token?.screenId)
                            }
                            activity.startActivity(intent)
                            // The navigation activity is started before this activity finishes.
                            activity.finish()
                        }
                        // Progress is set to 100 rather than hidden by a separate call.
                        EulaEventsHandler.HideProgress -> activity.updateProgress(100)
                        // ShowLoginComplete, ShowDialogH and ShowDialogA build the same
                        // PrnSMsg_129 dialog with EulaDismissProceed.
                        EulaEventsHandler.ShowLoginComplete -> {
                            val dialog = DialogUtils.createMessageDialog(activity, null, activity.getString(R.string.PrnSMsg_129))
                            dialog.setOnDismissListener(EulaDismissProceed(activity))
                            dialog.show()
                        }
                        EulaEventsHandler.ShowRetryDialog -> {
                            // Shares EulaDismissRefresher with the combined error branch below;
                            // only the message text differs.
                            val dialog = DialogUtils.createMessageDialog(activity, null, activity.getString(R.string.PrnSMsg0013))
                            dialog.setOnDismissListener(EulaDismissRefresher(activity))
                            dialog.show()
                        }
                        // Both error events share this branch, so they show the same message and
                        // take the same dismiss step.
                        EulaEventsHandler.ShowUserInfoError, EulaEventsHandler.ShowListFetchError -> {
                            val dialog = DialogUtils.createMessageDialog(activity, null, activity.getString(R.string.PrnSMsg_130))
                            dialog.setOnDismissListener(EulaDismissRefresher(activity))
                            dialog.show()
                        }
                        // The printer is not on the account: on to the account navigation of the screen that opened the login.
                        is EulaEventsHandler.ShowUnregisteredPrinter ->
                            activity.viewModel.postEvent(EulaEventsHandler.OpenNavigation(event.openedBy))
                        EulaEventsHandler.ShowCancelDialog -> {
                            // PrnSMsg0002 is also the OFFLINE message of ShowErrorKind, but here
                            // dismissal runs ActivityDismissListener2.
                            val dialog = DialogUtils.createMessageDialog(activity, null, activity.getString(R.string.PrnSMsg0002))
                            dialog.setOnDismissListener(ActivityDismissListener2(activity))
                            dialog.show()
                        }
                        EulaEventsHandler.ShowAbpNotice -> {
                            // getString with a format argument fills the app title into
                            // PrnSKeyWordMsg0028, which gives the same result as the String.format
                            // calls above.
                            val message = activity.getString(R.string.PrnSKeyWordMsg0028, activity.getString(R.string.PrnSAppInfoTitle))
                            val dialog = DialogUtils.createMessageDialog(activity, null, message)
                            dialog.setOnDismissListener(ActivityDismissListener3(activity))
                            dialog.show()
                        }
                        EulaEventsHandler.ShowAbpNotice2 -> {
                            // The three ABP notice branches differ only in their message resource
                            // and their dismiss listener.
                            val message = activity.getString(R.string.PrnSPrnSettingMsg0004, activity.getString(R.string.PrnSAppInfoTitle))
                            val dialog = DialogUtils.createMessageDialog(activity, null, message)
                            dialog.setOnDismissListener(ActivityDismissListener4(activity))
                            dialog.show()
                        }
                        EulaEventsHandler.ShowAbpNotice3 -> {
                            val message = activity.getString(R.string.PrnSPrnSettingMsg0005, activity.getString(R.string.PrnSAppInfoTitle))
                            val dialog = DialogUtils.createMessageDialog(activity, null, message)
                            dialog.setOnDismissListener(ActivityDismissListener5(activity))
                            dialog.show()
                        }
                        is EulaEventsHandler.ShowFailure -> {
                            // The fields of the ShowFailure event are not read; every instance
                            // shows PrnSMsg_130.
                            val dialog = DialogUtils.createMessageDialog(activity, null, activity.getString(R.string.PrnSMsg_130))
                            dialog.setOnDismissListener(ActivityDismissListener6(activity))
                            dialog.show()
                        }
                        is EulaEventsHandler.RequestJob -> {
                            // Launched in lifecycleScope on Dispatchers.IO, so the job is not tied
                            // to the STARTED collection and is cancelled only with the activity's
                            // lifecycle; the event is removed right after the launch, not when the
                            // job finishes.
                            activity.lifecycleScope.launch(Dispatchers.IO) {
                                SharedFileUriCollector(event, activity).collect()
                            }
                        }
                        EulaEventsHandler.ShowAccountWarning -> {
                            // PrnSCameraCallMsg0001 is a format string that receives the app
                            // title, the same way as the account error message.
                            val rawMessage = activity.getString(R.string.PrnSCameraCallMsg0001)
                            val message = String.format(rawMessage, activity.getString(R.string.PrnSAppInfoTitle))
                            val dialog = DialogUtils.createMessageDialog(activity, null, message)
                            dialog.setOnDismissListener(EulaDismissAdvance(activity))
                            dialog.show()
                        }
                        EulaEventsHandler.OpenTabsWithChatbotCheck -> {
                            // setFlags with this numeric value replaces all intent flags at once,
                            // and retry_chatbot_check is always passed as true.
                            val intent = Intent(activity, BaseTabActivity::class.java)
                                .setFlags(603979776)
                                .apply { putExtra("retry_chatbot_check", true) }
                            activity.startActivity(intent)
                        }
                        // FinishA and FinishB both end in finish, as FinishScreen does.
                        EulaEventsHandler.FinishA -> activity.finish()
                        EulaEventsHandler.FinishB -> activity.finish()
                        is EulaEventsHandler.EnableMidaNix -> EulaActivity.setMidaNixState(activity, true)
                        is EulaEventsHandler.EnableAbp -> EulaActivity.setAbpState(activity, true)
                        is EulaEventsHandler.DisableMidaNix -> EulaActivity.setMidaNixState(activity, false)
                        is EulaEventsHandler.DisableAbp -> EulaActivity.setAbpState(activity, false)
                        // The refresh targets activity.printerTarget, not the repository's
                        // selected printer used by ShowPrinter.
                        EulaEventsHandler.RefreshPrinter -> activity.refreshPrinter(activity.printerTarget)
                        EulaEventsHandler.ShowCvGuide -> {
                            // This dialog fragment is shown under the tag tag_cv_guide_dialog.
                            MidaNixAgreementDialog().show(activity.supportFragmentManager, "tag_cv_guide_dialog")
                        }
                        EulaEventsHandler.ShowDialogH -> {
                            val dialog = DialogUtils.createMessageDialog(activity, null, activity.getString(R.string.PrnSMsg_129))
                            dialog.setOnDismissListener(EulaDismissProceed(activity))
                            dialog.show()
                        }
                        EulaEventsHandler.ShowDialogI -> {
                            val dialog = DialogUtils.createMessageDialog(activity, null, activity.getString(R.string.PrnSMsg_130))
                            // Same message as ShowDialogB; dismissing it runs EulaDismissContinue
                            // instead of EulaDismissFinish.
                            dialog.setOnDismissListener(EulaDismissContinue(activity))
                            dialog.show()
                        }
                        EulaEventsHandler.ShowDialogA -> {
                            val dialog = DialogUtils.createMessageDialog(activity, null, activity.getString(R.string.PrnSMsg_129))
                            dialog.setOnDismissListener(EulaDismissProceed(activity))
                            dialog.show()
                        }
                        EulaEventsHandler.ShowDialogB -> {
                            val dialog = DialogUtils.createMessageDialog(activity, null, activity.getString(R.string.PrnSMsg_130))
                            dialog.setOnDismissListener(EulaDismissFinish(activity))
                            dialog.show()
                        }
                        EulaEventsHandler.OpenAbpUpdate -> {
                            // Both ABP launches go through activity.abpLauncher with ABP_LAUNCH
                            // set to ABP_EXECUTING_WEB_SHARE_CV_TOOL; they differ only in the
                            // ABP_SITUATION value.
                            activity.abpLauncher.launch(
                                Intent().apply {
                                    setClass(activity, AbpActivity::class.java)
                                    putExtra("ABP_SITUATION", "ABP_PP_UPDATE")
                                    putExtra("ABP_LAUNCH", "ABP_EXECUTING_WEB_SHARE_CV_TOOL")
                                },
                            )
                        }
                        EulaEventsHandler.OpenAbpNotUpdate -> {
                            activity.abpLauncher.launch(
                                Intent().apply {
                                    setClass(activity, AbpActivity::class.java)
                                    // This value sets ABP_SITUATION to ABP_PP_NOT_UPDATE, where
                                    // OpenAbpUpdate uses ABP_PP_UPDATE.
                                    putExtra("ABP_SITUATION", "ABP_PP_NOT_UPDATE")
                                    putExtra("ABP_LAUNCH", "ABP_EXECUTING_WEB_SHARE_CV_TOOL")
                                },
                            )
                        }
                    }
                    // Drop the handled event from the pending events of the state
                    val mutableState = activity.viewModel.mutableState
                    // filter drops every entry equal to the handled event, so an equal duplicate
                    // queued behind it is removed too. update reruns the lambda if another writer
                    // changed the state in the meantime, so events added concurrently are kept.
                    // The removal changes the list, which lets the next emission present the
                    // following event through firstOrNull.
                    mutableState.update { current -> current.copy(events = current.events.filter { it != event }) }
                }
            }
        }
    }
}
