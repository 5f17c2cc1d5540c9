/*
 * Turns batches of setup-wizard view events into UI actions on a SetupActivity. ObserveStateJob
 * hands this collector to the presenter's event flow, and each emitted list is walked in order: an
 * event shows a dialog fragment under the shared tag "dialog", updates the activity, starts
 * AbpActivity, or starts or stops the foreground notification. Most dialog branches call
 * activity.dismissDialog before showing the next fragment and catch IllegalStateException from the
 * fragment transaction. After each event is handled, it is removed from the presenter's stateFlow
 * with a compare-and-set retry loop.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.dialog3.ApSetupDialogFragment
import app.dialog3.SearchingProgressDialogFragment
import app.ui.handlers.DialogShowTask
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.application.service.ForegroundService
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity.ConfirmSsidDialog
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity.ConnectionFailedDialog
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity.PickUpDialog
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity.ResultDialog
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity.SetupDialog
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity.WirelessInfoDialog
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import app.notification.NotificationHelper
import app.printer.select3.SetupWizardPresenter
import app.printer.select3.SetupWizardPresenter.ViewEvent
import app.printer.select3.SetupWizardPresenter.ViewEvent.*
import app.dialog4.AnimatedLoadingDialog
import app.dialog4.BadIntensityDialog
import app.dialog4.BadIntensityPhonePrinterDialog
import app.dialog4.BadIntensityPrinterRouterDialog
import app.dialog4.ConfirmHaveRouterDialog
import app.dialog4.MismatchedIntensityDialog
import app.dialog4.RouterGuideDialogFragment
import app.dialog4.RouterPasswordConfirmDialog

/**
 * The type parameter is nominal only: emit casts every value to List<ViewEvent>, so the flow it
 * collects must emit such lists or the cast fails.
 */
class UiStateCollector<T>(private val activity: SetupActivity) :
    FlowCollector<T> {
    /**
     * Handles events one by one in list order. Any exception other than a caught
     * IllegalStateException, such as an unknown failure code or an unmatched event type, stops the
     * loop and propagates to the collecting coroutine, leaving that event and the later ones in
     * the stateFlow.
     */
    override suspend fun emit(value: T) {
        val iterator: Iterator<ViewEvent> =
            (value as List<ViewEvent>).iterator()
        while (iterator.hasNext()) {
            val event: ViewEvent = iterator.next()
            if (event is ShowAccessPointRecommendationDialog) {
                val ssid: String = event.ssid
                try {
                    // dismissDialog runs before the fragment is built, so if show then throws
                    // IllegalStateException, the earlier dialog is already gone and nothing
                    // replaces it.
                    activity.dismissDialog()
                    val pickUpDialog: PickUpDialog = PickUpDialog()
                    val bundle: Bundle = Bundle()
                    bundle.putString("ssid", ssid)
                    pickUpDialog.setArguments(bundle)
                    // Every fragment in this collector is shown under the same "dialog" tag.
                    pickUpDialog.show(activity.getSupportFragmentManager(), "dialog")
                } catch (e: IllegalStateException) {
                    // Ignore exception
                }
            } else if (event is ShowCellularSettingErrorDialog) {
                try {
                    activity.dismissDialog()
                    SetupDialog().show(activity.supportFragmentManager, "dialog")
                } catch (e: IllegalStateException) {
                    // Ignore exception
                }
            } else if (event is ShowCommunicationDialog) {
                try {
                    // Unlike most neighbouring branches, this one does not dismiss the current
                    // dialog; it posts DialogShowTask, built with the activity and 0, to the UI
                    // thread.
                    activity.runOnUiThread(DialogShowTask(activity, 0))
                } catch (e: IllegalStateException) {
                    // Ignore exception
                }
            } else if (event is ShowDirectSetupNavigationDialog) {
                // Only hides the setup loading indicator; no dialog is dismissed or shown.
                activity.hideSetupLoading()
            } else if (event is ShowNoAccessPointsWereFoundDialog) {
                try {
                    activity.dismissDialog()
                    // An empty access-point search is shown as a failed ResultDialog carrying the
                    // connection-failed description.
                    val resultDialog2: ResultDialog = ResultDialog()
                    val bundle2: Bundle = Bundle()
                    bundle2.putBoolean("succeeded", false)
                    bundle2.putInt(
                        "messageId",
                        R.string.s_printer_setting_connectionFailed_description
                    )
                    resultDialog2.setArguments(bundle2)
                    resultDialog2.show(activity.supportFragmentManager, "dialog")
                } catch (e: IllegalStateException) {
                    // Ignore exception
                }
            } else if (event is ShowProcessingDialog) {
                // Passes the event's phase to setSetupFlag with false; the current dialog is left
                // in place.
                activity.setSetupFlag(event.phase, false)
            } else if (event is ShowRequestDirectConnectionDialog) {
                val ssid2: String = event.ssid
                val password: String = event.password
                try {
                    activity.dismissDialog()
                    // Unlike the other SSID dialogs, WirelessInfoDialog also receives the password
                    // under "password".
                    val wirelessInfoDialog: WirelessInfoDialog = WirelessInfoDialog()
                    val bundle3: Bundle = Bundle()
                    bundle3.putString("ssid", ssid2)
                    bundle3.putString("password", password)
                    wirelessInfoDialog.setArguments(bundle3)
                    wirelessInfoDialog.show(activity.supportFragmentManager, "dialog")
                } catch (e: IllegalStateException) {
                    e.toString()
                }
            } else if (event is ShowRequestWifiConnectionDialog) {
                val ssid3: String = event.ssid
                try {
                    activity.dismissDialog()
                    // A Wi-Fi connection request is shown through ConnectionFailedDialog, with the
                    // SSID under "ssid".
                    val connectionFailedDialog: ConnectionFailedDialog =
                        ConnectionFailedDialog()
                    val bundle4: Bundle = Bundle()
                    bundle4.putString("ssid", ssid3)
                    connectionFailedDialog.setArguments(bundle4)
                    connectionFailedDialog.show(activity.supportFragmentManager, "dialog")
                } catch (e2: IllegalStateException) {
                    e2.toString()
                }
            } else if (event is ShowSavedSsidConnectConfirmDialog) {
                val ssid4: String = event.ssid
                try {
                    activity.dismissDialog()
                    // ConfirmSsidDialog gets the saved SSID under "ssid".
                    val confirmSsidDialog: ConfirmSsidDialog = ConfirmSsidDialog()
                    val bundle5: Bundle = Bundle()
                    bundle5.putString("ssid", ssid4)
                    confirmSsidDialog.setArguments(bundle5)
                    confirmSsidDialog.show(activity.supportFragmentManager, "dialog")
                } catch (e3: IllegalStateException) {
                    e3.toString()
                }
            } else if (event is ShowSetupFailureDialog) {
                val result: Int = event.result
                // Dismisses before the code is checked, outside any try, so even result 2, which
                // shows nothing new, clears the current dialog.
                activity.dismissDialog()
                // Maps failure codes to message resources: -4 printer Wi-Fi connect failed, -3
                // access point connect failed, -2 printer Wi-Fi disconnect failed, -1 printer
                // setup failed. For example, result -3 yields a ResultDialog with succeeded false
                // and the connect_ap_failed text, while result 2 yields null and no dialog.
                val resultCallbackCode: Int? =
                    if (result == -4) {
                        R.string.s_printer_setting_connectionFailed_dealWith_connect_printer_wifi_failed_description
                    } else if (result == -3) {
                        R.string.s_printer_setting_connectionFailed_dealWith_connect_ap_failed_description
                    } else if (result == -2) {
                        R.string.s_printer_setting_connectionFailed_dealWith_disconnect_printer_wifi_failed_description
                    } else if (result == -1) {
                        R.string.s_printer_setting_connectionFailed_dealWith_setup_printer_failed_description
                    } else if (result == 2) {
                        // No dialog for this result
                        null
                    } else {
                        // Any other code, including 0 and 1, throws IllegalArgumentException,
                        // which leaves emit before this event is removed from the stateFlow.
                        throw IllegalArgumentException()
                    }
                if (resultCallbackCode != null) {
                    try {
                        val resultDialog3: ResultDialog = ResultDialog()
                        val bundle6: Bundle = Bundle()
                        bundle6.putBoolean("succeeded", false)
                        bundle6.putInt("messageId", resultCallbackCode)
                        resultDialog3.setArguments(bundle6)
                        resultDialog3.show(activity.supportFragmentManager, "dialog")
                    } catch (e: IllegalStateException) {
                        // Ignore exception
                    }
                }
            } else if (event is ShowSetupModeConfirmationDialog) {
                try {
                    activity.dismissDialog()
                    // The setup-mode confirmation reuses the failure ResultDialog layout and shows
                    // the network operation guide as its message.
                    val resultDialog4: ResultDialog = ResultDialog()
                    val bundle7: Bundle = Bundle()
                    bundle7.putBoolean("succeeded", false)
                    bundle7.putInt("messageId", R.string.s_network_setting_operationGuide)
                    resultDialog4.setArguments(bundle7)
                    resultDialog4.show(activity.supportFragmentManager, "dialog")
                } catch (e: IllegalStateException) {
                    // Ignore exception
                }
            } else if (event is ShowWaitingDialog) {
                try {
                    activity.dismissDialog()
                    // The title is resolved here from s_common_processing and passed as
                    // "key_arg_dialog_title", so the fragment receives text rather than a resource
                    // id.
                    val title: String = activity.getString(R.string.s_common_processing)
                    val searchingProgressDialogFragment: SearchingProgressDialogFragment =
                        SearchingProgressDialogFragment()
                    val bundle8: Bundle = Bundle()
                    bundle8.putString("key_arg_dialog_title", title)
                    searchingProgressDialogFragment.setArguments(bundle8)
                    searchingProgressDialogFragment.show(
                        activity.getSupportFragmentManager(),
                        "dialog"
                    )
                } catch (e: IllegalStateException) {
                    // Ignore exception
                }
            } else if (event is ShowAccessPointsDialog) {
                // Hands the access-point list to the activity, along with whether to show the
                // direct-setup navigation button; no dialog is dismissed here.
                activity.showSetupItems(
                    event.accessPoints,
                    event.showsDirectSetupNavigationButton
                )
            } else if (event is ShowAbpScreenByPrinterStatus) {
                // Both ABP events start AbpActivity with ABP_LAUNCH set to ABP_PRINTER_REGISTER;
                // they differ only in ABP_SITUATION, ABP_PP_NOT_UPDATE here and ABP_PP_UPDATE for
                // the update event.
                val intent: Intent = Intent()
                intent.setClass(activity, AbpActivity::class.java)
                intent.putExtra("ABP_SITUATION", "ABP_PP_NOT_UPDATE")
                intent.putExtra("ABP_LAUNCH", "ABP_PRINTER_REGISTER")
                activity.startActivity(intent)
            } else if (event is ShowAbpScreenByPpUpdate) {
                val intent2: Intent = Intent()
                intent2.setClass(activity, AbpActivity::class.java)
                intent2.putExtra("ABP_SITUATION", "ABP_PP_UPDATE")
                intent2.putExtra("ABP_LAUNCH", "ABP_PRINTER_REGISTER")
                activity.startActivity(intent2)
            } else if (event is ShowWifiRouterConfirmationDialog) {
                // From here through the intensity events, an IllegalStateException after state
                // save skips the dialog, as in the branches above.
                try {
                    activity.dismissDialog()
                    ConfirmHaveRouterDialog().show(activity.supportFragmentManager, "dialog")
                } catch (e: IllegalStateException) {
                    // Ignore exception
                }
            } else if (event is ShowOtherConnectionMethodUsingWifiRouterDialog) {
                val isFirstDisplay: Boolean = event.isFirstDisplay
                try {
                    activity.dismissDialog()
                    val routerGuideDialogFragment: RouterGuideDialogFragment =
                        RouterGuideDialogFragment()
                    val bundle9: Bundle = Bundle()
                    // Passes the event's first-display flag under "KEY_IS_FIRST_DISPLAY" so the
                    // router guide fragment can read it from its arguments.
                    bundle9.putBoolean("KEY_IS_FIRST_DISPLAY", isFirstDisplay)
                    routerGuideDialogFragment.setArguments(bundle9)
                    routerGuideDialogFragment.show(activity.supportFragmentManager, "dialog")
                } catch (e: IllegalStateException) {
                    // Ignore exception
                }
            } else if (event is ShowConfirmWifiRouterDialog) {
                try {
                    activity.dismissDialog()
                    RouterPasswordConfirmDialog().show(activity.supportFragmentManager, "dialog")
                } catch (e: IllegalStateException) {
                    // Ignore exception
                }
            } else if (event is ShowConfirmWifiSettingDialog) {
                try {
                    // Delegates to the activity with the event's SSID without dismissing the
                    // current dialog first; any IllegalStateException it throws is swallowed.
                    activity.showPasswordConfirmation(event.ssid)
                } catch (e: IllegalStateException) {
                    // Ignore exception
                }
            } else {
                if (event is RedisplaySuitableEnterPasswordDialog) {
                    try {
                        activity.dismissDialog()
                        // This shows the activity's existing passwordDialog instance instead of
                        // a new fragment.
                        val fragment: DialogFragment = activity.passwordDialog
                        fragment.show(activity.supportFragmentManager, "dialog")
                    } catch (e: IllegalStateException) {
                        // Ignore exception
                    }
                } else if (event is ShowBadIntensityPrinterAndRouterDialog) {
                    try {
                        activity.dismissDialog()
                        BadIntensityPrinterRouterDialog()
                            .show(activity.supportFragmentManager, "dialog")
                    } catch (e: IllegalStateException) {
                        // Ignore exception
                    }
                } else if (event is ShowCheckNetworkPrinterDialog) {
                    try {
                        activity.dismissDialog()
                        BadIntensityPhonePrinterDialog()
                            .show(activity.supportFragmentManager, "dialog")
                    } catch (e: IllegalStateException) {
                        // Ignore exception
                    }
                } else if (event is ShowSearchingCheckIntensityWaitDialog) {
                    try {
                        activity.dismissDialog()
                        AnimatedLoadingDialog()
                            .show(activity.supportFragmentManager, "dialog")
                    } catch (e: IllegalStateException) {
                        // Ignore exception
                    }
                } else if (event is ShowImprovementDialog) {
                    try {
                        activity.dismissDialog()
                        MismatchedIntensityDialog()
                            .show(activity.supportFragmentManager, "dialog")
                    } catch (e: IllegalStateException) {
                        // Ignore exception
                    }
                } else if (event is ShowCheckNetworkPrinterOnlyDialog) {
                    try {
                        activity.dismissDialog()
                        BadIntensityDialog()
                            .show(activity.supportFragmentManager, "dialog")
                    } catch (e: IllegalStateException) {
                        // Ignore exception
                    }
                } else if (event is StartForeground) {
                    // Posts the ongoing notification, whose text is one string resource formatted
                    // with a second string resource as its argument.
                    NotificationHelper.showOngoingNotification(
                        activity.getString(R.string.ui_state_collector_text_6d9, activity.getString(R.string.ui_state_collector_text))
                    )
                } else if (event is StopForeground) {
                    // The safe calls make this a no-op when there is no holder or no bound
                    // service.
                    val service: ForegroundService? = NotificationHelper.holder?.boundService
                    service?.stopForegroundService()
                } else {
                    // The final branch: any event type not matched above, other than
                    // ShowNavigateSetupManualForV615MDialog, throws NoWhenBranchMatchedException
                    // before removal.
                    if (event !is ShowNavigateSetupManualForV615MDialog) {
                        throw NoWhenBranchMatchedException()
                    }
                    try {
                        activity.dismissDialog()
                        val apSetupDialogFragment: ApSetupDialogFragment =
                            ApSetupDialogFragment()
                        val bundle10: Bundle = Bundle()
                        // Copies the activity's launch extra into the fragment arguments; when the
                        // extra is absent the value is false.
                        bundle10.putBoolean(
                            "key_is_connected_setup_ap_when_home_transition",
                            activity.intent.getBooleanExtra(
                                "SetupActivity.PARAMETER_IS_CONNECTED_SETUP_AP_WHEN_HOME_TRANSITION",
                                false
                            )
                        )
                        apSetupDialogFragment.setArguments(bundle10)
                        apSetupDialogFragment.show(activity.supportFragmentManager, "dialog")
                    } catch (e4: IllegalStateException) {
                        e4.toString()
                    }
                }
            }
            // The presenter is read again for each event and must be non-null, or the !! throws.
            val presenter: SetupWizardPresenter =
                activity.presenter!! as SetupWizardPresenter
            val stateFlow: MutableStateFlow<List<ViewEvent>> =
                presenter.stateFlow
            // Removes the handled event from the presenter's state. Each pass reads the current
            // list, copies every element not equal to the event, and publishes the copy only if
            // the list is unchanged; if another writer changed it in between, compareAndSet fails
            // and the copy is rebuilt from the new value. Matching uses equals, so with state [A,
            // B, A] and event A the result is [B]. An event no longer present leaves an equal
            // list, which compareAndSet accepts.
            do {
                val value: List<ViewEvent> = stateFlow.value
                val remaining: MutableList<ViewEvent> =
                    mutableListOf<ViewEvent>()
                for (obj in value) {
                    if (obj != event) {
                        remaining.add(obj)
                    }
                }
            } while (!stateFlow.compareAndSet(value, remaining))
        }
    }
}
