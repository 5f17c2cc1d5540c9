/*
 * Drives AbpActivity's agreement screen from its view model's UI state. While the activity is at
 * least STARTED, each emitted state shows or clears a progress dialog, switches a label's text by
 * login status, and consumes the first pending event. That event becomes either a dialog or a
 * finish whose result Intent carries 0, 1 or 2 in abp_activity_result. The branch taken depends on
 * the activity's entryPoint string combined with the event type.
 */
package app.ui.handlers

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.consent.ConsentPrefs
import app.dialog3.DialogRunnable
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.select2.ActivityActionRunnable
import app.viewmodel2.EulaScreenViewModel.EulaEvent
import app.viewmodel2.EulaScreenViewModel.UiState
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import print.ui.DialogUtils

class EventsHandlingCoroutine(private val activity: AbpActivity) {
    /**
     * Must be called from a coroutine; repeatOnLifecycle suspends until the activity's lifecycle
     * is destroyed.
     */
    suspend fun run() {
        // The block is cancelled when the activity drops below STARTED and launched again on the
        // next start, so a new collector is built each time.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            ViewModelCollectCoroutine((activity)).run()
        }
    }

    class ViewModelCollectCoroutine(private val activity: AbpActivity) {
        suspend fun run() {
            // collect suspends while the block is active and hands each state to a new
            // ViewStateCollector.
            activity.mViewModel.uiState.collect(ViewStateCollector(activity))
        }

        class ViewStateCollector(private val activity: AbpActivity) : FlowCollector<UiState> {
            override suspend fun emit(value: UiState) {
                if (value.isSending) {
                    // A dialog is posted only when no fragment tagged "dialog" exists, so repeated
                    // sending states do not stack dialogs.
                    activity.supportFragmentManager.findFragmentByTag("dialog") ?: activity.runOnUiThread(DialogRunnable(activity, 0))
                } else {
                    // Every non-sending state posts variant 2 of ActivityActionRunnable to the UI
                    // thread.
                    activity.runOnUiThread(ActivityActionRunnable(activity, 2))
                }

                // The label text is set again on every emission, choosing one of two strings by
                // cpcLoggedIn.
                if (value.cpcLoggedIn) activity.mBinding.labelOne.setText(R.string.events_handling_coroutine_label_one_092) else activity.mBinding.labelOne.setText(R.string.events_handling_coroutine_label_one)

                // Only the head of the events list is handled per emission; writing back the
                // shortened list yields a new state, which brings the next event.
                value.events.firstOrNull()?.let { event ->
                    // Consume the event so that it is handled only once
                    val viewModel = activity.mViewModel
                    // filter removes every element equal to the event, so equal duplicates are
                    // dropped together, e.g. [A, B, A] becomes [B] when A is handled.
                    val newEvents = viewModel._uiState.value.events.filter { it != event }
                    viewModel._uiState.update { currentState ->
                        currentState.copy(events = newEvents)
                    }
                    // ShowProgressEvent ends the screen with RESULT_OK and result 2 for every
                    // entry point.
                    if (event == EulaEvent.ShowProgressEvent) {
                        val result = Intent()
                        result.putExtra("abp_activity_result", 2)
                        activity.setResult(Activity.RESULT_OK, result)
                        activity.finish()
                    } else {
                        // An entryPoint not listed below leaves the event consumed with no further
                        // action.
                        when (activity.entryPoint) {
                            "ABP_EXECUTING_WEB_SHARE_CV_TOOL" -> {
                                val repo = activity.printerRepository
                                val selected = repo.getSelectedPrinter()
                                // Only an IjCsPrinterExtension gets its per-MAC agreement stored,
                                // as true exactly when the service agreement is AGREE; every
                                // printer case then finishes with result 0.
                                if (selected is IjCsPrinterExtension) {
                                    val prefs = ConsentPrefs(MyApplication.getAppContext(), "cv_agreement_preference")
                                    if (AgreementManager.serviceAgreement == AgreementState.AGREE) prefs.setAgreement(selected.macAddress, true) else prefs.setAgreement(selected.macAddress, false)
                                }
                                val result = Intent()
                                result.putExtra("abp_activity_result", 0)
                                activity.setResult(Activity.RESULT_OK, result)
                                activity.finish()
                            }
                            "ABP_EXECUTING_FUNCTION_IKKYU", "ABP_EXECUTING_FUNCTION_CLOUD" -> {
                                val selected = activity.printerRepository.getSelectedPrinter()
                                // A dialog appears only for a PrinterDeviceInfo, a ShowDialogEvent
                                // or FinishEvent, and when DialogUtils allows dialogs; all other
                                // cases fall through to finish with result 0.
                                if (selected is PrinterDeviceInfo && ((event is EulaEvent.ShowDialogEvent) || event == EulaEvent.FinishEvent) && DialogUtils.canShowDialog()) {
                                    if (event is EulaEvent.ShowDialogEvent) {
                                        AbpActivity.showAdminNcaDialog(activity, selected)
                                        // Because let is inline, this return leaves emit itself,
                                        // keeping the activity open under the dialog.
                                        return
                                    } else if (event is EulaEvent.FinishEvent) {
                                        val message = activity.getString(R.string.events_handling_coroutine_message_61f)
                                        AbpActivity.MessageDialog(message, R.string.events_handling_coroutine_cancel).show(activity.supportFragmentManager, "tag_dialog_setting_failure")
                                        return
                                    }
                                }
                                val result = Intent()
                                result.putExtra("abp_activity_result", 0)
                                activity.setResult(Activity.RESULT_OK, result)
                                activity.finish()
                            }
                            "ABP_EXECUTING_FUNCTION_CHATBOT" -> {
                                // The chatbot entry finishes with result 0 for every event type.
                                val result = Intent()
                                result.putExtra("abp_activity_result", 0)
                                activity.setResult(Activity.RESULT_OK, result)
                                activity.finish()
                            }
                            "ABP_EXECUTING_FUNCTION" -> {
                                // ShowDialogEvent leaves the activity open with no dialog here;
                                // every other event finishes with result 0.
                                if (event !is EulaEvent.ShowDialogEvent) {
                                    val result = Intent()
                                    result.putExtra("abp_activity_result", 0)
                                    activity.setResult(Activity.RESULT_OK, result)
                                    activity.finish()
                                }
                            }
                            "ABP_EXECUTING_FUNCTION_WECHAT" -> {
                                // OpenLinkEvent finishes with result 0 at once, so the title below
                                // is built only for other events.
                                if (event is EulaEvent.OpenLinkEvent) {
                                    val result = Intent()
                                    result.putExtra("abp_activity_result", 0)
                                    activity.setResult(Activity.RESULT_OK, result)
                                    activity.finish()
                                    return
                                }
                                val message = activity.getString(R.string.events_handling_coroutine_message_62d)
                                // The message string serves as a format pattern with the cloud
                                // function label as its single argument.
                                val title = String.format(message, activity.getString(R.string.events_handling_coroutine_abp_executing_function_cloud))
                                val selected = activity.printerRepository.getSelectedPrinter()
                                if (selected is PrinterDeviceInfo && ((event is EulaEvent.ShowDialogEvent) || event == EulaEvent.FinishEvent)) {
                                    if (DialogUtils.canShowDialog()) {
                                        if (event is EulaEvent.ShowDialogEvent) {
                                            AbpActivity.showAdminNcaDialog(activity, selected)
                                            return
                                        } else if (event is EulaEvent.FinishEvent) {
                                            AbpActivity.MessageDialog(title, R.string.events_handling_coroutine_cancel).show(activity.supportFragmentManager, "tag_dialog_setting_failure")
                                            return
                                        }
                                    } else {
                                        // When the dialog case applies but dialogs cannot be
                                        // shown, the activity finishes with result 0 instead of
                                        // reaching the agreement check below.
                                        val result = Intent()
                                        result.putExtra("abp_activity_result", 0)
                                        activity.setResult(Activity.RESULT_OK, result)
                                        activity.finish()
                                        return
                                    }
                                }
                                // Reached when the printer is not a PrinterDeviceInfo or the event
                                // is neither ShowDialogEvent nor FinishEvent. With AGREE, a
                                // message dialog with OK appears; otherwise the activity finishes
                                // without a result set here.
                                if (AgreementManager.serviceAgreement == AgreementState.AGREE) AbpActivity.MessageDialog(title, R.string.dialog_ok).show(activity.supportFragmentManager, "tag_dialog_setting_failure") else activity.finish()
                            }
                            "DATA_SENDING_SETTINGS_BUTTON_IN_PRINTER_FUNCTION" -> {
                                // OpenLinkEvent and FinishEvent each show a dialog and keep the
                                // activity open. ShowDialogEvent cancels with result 1, and any
                                // other event finishes OK with result 2.
                                if (event is EulaEvent.OpenLinkEvent) {
                                    AbpActivity.SimpleAlertDialog().show(activity.supportFragmentManager, "tag_dialog_setting_complete")
                                    return
                                } else if (event is EulaEvent.FinishEvent) {
                                    val message = activity.getString(R.string.events_handling_coroutine_message)
                                    AbpActivity.MessageDialog(message, R.string.dialog_ok).show(activity.supportFragmentManager, "tag_dialog_setting_failure")
                                    return
                                } else if (event is EulaEvent.ShowDialogEvent) {
                                    val result = Intent()
                                    result.putExtra("abp_activity_result", 1)
                                    activity.setResult(Activity.RESULT_CANCELED, result)
                                    activity.finish()
                                    return
                                }
                                val result = Intent()
                                result.putExtra("abp_activity_result", 2)
                                activity.setResult(Activity.RESULT_OK, result)
                                activity.finish()
                            }
                            "APP_LAUNCH", "ABP_EXECUTING_CPC_LOGIN", "ABP_EXECUTING_FUNCTION_CPC_NAVIGATION", "DATA_SENDING_SETTINGS_BUTTON_IN_ABOUT_APP", "ABP_PRINTER_REGISTER" -> {
                                // For these entry points OpenLinkEvent returns RESULT_OK with 0,
                                // and every other event returns RESULT_CANCELED with 1.
                                if (event is EulaEvent.OpenLinkEvent) {
                                    val result = Intent()
                                    result.putExtra("abp_activity_result", 0)
                                    activity.setResult(Activity.RESULT_OK, result)
                                    activity.finish()
                                } else {
                                    val result = Intent()
                                    result.putExtra("abp_activity_result", 1)
                                    activity.setResult(Activity.RESULT_CANCELED, result)
                                    activity.finish()
                                }
                            }
                        }
                    }
                }
            }

        }
    }
}
