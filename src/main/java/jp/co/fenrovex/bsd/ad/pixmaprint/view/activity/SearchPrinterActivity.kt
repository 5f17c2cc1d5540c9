/*
 * Runs the screen for finding and registering a printer: the presenter calls MainScreenView
 * methods, and each one shows a dialog, starts an activity, or updates the printer list. onCreate
 * reads setup results from the launch intent, connects every view-model signal to an observer, and
 * gets a presenter from ResultCache under a per-instance key, reusing it across recreation, before
 * attaching this view. Most dialogs share the fragment tags "dialog" and
 * "dialog_network_diagnostics", and two dismiss helpers clear those tags before a new dialog is
 * shown. Choosing a printer goes from showProgressInfo through hideEmptyView's progress dialog to
 * executeAdditionalUpdate, which ends in presenter.onDeviceSelected or an alert. Nested dialog
 * fragments send button presses back through their host activity's presenter.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.ui.handlers.ActivityStateObserver
import app.ui.handlers.SearchErrorObserver
import app.ui.handlers.GettingStartObserver
import app.ui.handlers.PrinterErrorObserver
import app.ui.handlers.SetupCompleteObserver
import app.ui.handlers.PrinterStatusObserver
import app.ui.handlers.ManualShowObserver
import app.ui.handlers.ConnectErrorObserver
import app.ui.handlers.SearchRetryObserver
import app.ui.handlers.SearchRefreshObserver
import app.ui.handlers.SearchPrinterUpdateObserver
import app.ui.handlers.SearchPrinterFetchObserver
import app.ui.handlers.SearchPrinterResetObserver
import app.ui.handlers.ViewerEventObserver
import app.ui.handlers.ActivityEventObserver
import app.ui.handlers.SearchPrinterSearchObserver
import app.ui.handlers.SearchPrinterRefreshObserver
import app.ui.handlers.SearchPrinterStartObserver
import app.ui.handlers.SearchPrinterEmptyObserver
import app.ui.handlers.DialogActionListener
import app.ui.handlers.SearchPrinterCancelObserver
import app.ui.handlers.SearchPrinterRetryObserver
import app.ui.handlers.FilterRegisterObserver
import app.ui.handlers.StateChangeObserver
import app.ui.handlers.FilterOrSearchDispatchObserver
import app.ui.handlers.ObserverHandler
import app.ui.handlers.SearchPrinterItemClickListener
import app.ui.handlers.SearchPrinterButtonClickListener
import app.ui.handlers.SearchPrinterUpdaterListener
import app.ui.handlers.IJCopyObserver
import app.ui.handlers.CopyActivityObserver
import app.ui.handlers.CopyStateObserver
import app.ui.handlers.PrinterSearchObserver
import app.ui.handlers.CopyPrinterObserver
import app.ui.handlers.PrinterUrlObserver
import app.ui.handlers.ActionObserver
import app.ui.handlers.SwitchObserver
import app.ui.handlers.ContentsUrlObserver
import app.ui.handlers.DownloadObserver
import app.ui.handlers.DownloadDoneObserver
import app.ui.handlers.ConfirmDownloadObserver
import app.ui.handlers.DenyObserver
import app.ui.handlers.SmartGettingResultObserver
import app.ui.handlers.SearchPrinterErrorObserver
import app.ui.handlers.SearchPrinterCancelObserver2
import app.ui.handlers.SearchPrinterRetryObserver2
import app.ui.handlers.SearchPrinterSignalObserver
import app.ui.handlers.SearchPrinterFlagObserver
import app.ui.handlers.SwitchingObserver
import app.ui.handlers.PrinterMainObserver2
import app.ui.handlers.SearchPrinterCancelObserver3
import handlers.DeferredAction
import app.dialog.ConfirmDialog
import app.dialog.ProgressDialogFragment
import app.dialog3.MessageDialogFragment
import app.dialog3.SearchingProgressDialogFragment
import app.dialog3.ApSetupDialogFragment
import app.dialog3.DialogUtils
import app.dialog4.ResetupDialogFragment
import app.dialog4.WrongPasswordDialogFragment
import app.dialog4.AnimatedDialogFragment
import app.dialog4.OtherConnectionGuideDialog
import app.dialog4.RestartRouterDialog
import app.dialog4.BadIntensityPhoneRouterDialog
import app.dialog4.FailureConfirmDialog
import app.dialog4.CancelDiagnosticsDialog
import app.dialog4.PrinterConfirmPasswordDialog
import app.dialog4.PasswordConfirmationDialog
import app.dialog4.RouterPasswordConfirmDialog
import app.dialog4.ChangeConnectionDialog
import app.dialog4.NetworkConfigDialog
import app.dialog4.AfterConfirmNetworkDialog
import app.dialog4.DifferentEnvironmentDialog
import app.dialog4.NwDiagnosticsConfirmDialog
import app.dialog4.OtherConnectionDiagnosticsDialog
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.select2.ActivityActionRunnable
import app.printer.select2.NonCancelableDialogFragment
import app.printer.ui.BrowserLauncher
import app.printer.ui.ResultCache
import app.printer4.PrintHelper
import app.print3.FeatureKey
import app.printer.select3.PrinterSelectPresenter
import app.viewmodel2.DualEventViewModel
import app.viewmodel2.EventViewModel2
import app.viewmodel2.ChatbotSignals
import app.view.MainPresenter
import app.view.MainScreenView
import app.analytics.AnalyticsLogger
import app.ui.handlers.DialogButtonListener
import app.print.intent.PrintIntentHelper
import app.settings.SettingsIntents
import app.wifisetup.WifiHelper
import app.wifisetup.WifiNetworkRequester
import app.webarchive.JobOptions
import app.measurement.ResultSource
import arc.network.ArcSystemUtils
import device.status.DeviceUpdateObserver
import capability.DeviceCapability
import app.dialogbase.BaseDialogFragment
import printer.Printer
import app.dialog.AlertDialogBuilder
import app.widget.AlertDialogHelper
import timeouts.TimeSource
import java.util.UUID
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey

/**
 * The presenter drives the screen through the MainScreenView overrides below. For example,
 * showGallery dismisses the progress dialog and showToast opens a URL in a browser.
 */
class SearchPrinterActivity : PrinterConnectActivity(), MainScreenView {
    companion object {
        const val DEFAULT_RESULT_CODE = 0
    }

    /**
     * showLoading creates a new adapter each time it runs, and showDeviceDetail appends to it.
     * showLoading must therefore run before any printer is reported, or the lateinit access
     * throws.
     */
    lateinit var adapter: PrinterListAdapter
    /**
     * Set in showLoading; showItemAt writes the connected-printer status line into it.
     */
    lateinit var statusText: TextView
    /**
     * Tracks whether the printer list header has been revealed. showDeviceDetail sets it on the
     * first entry, and showLoading resets it to false.
     */
    var statusVisible = false
    lateinit var presenter: MainPresenter
    /**
     * Key of this screen's presenter in ResultCache, built in onCreate from the class name plus a
     * random UUID. onSaveInstanceState saves it so that a recreated activity finds the same
     * presenter.
     */
    var stateKey: String? = null
    /**
     * Read from "called_on_error_case" at launch and from "pref_connecttion_failed" when setup
     * returns. While it is true, back calls presenter.onLoad instead of leaving.
     */
    var connectionFailed = false
    lateinit var searchViewModel: DualEventViewModel
    lateinit var setupViewModel: ChatbotSignals
    lateinit var additionalUpdateViewModel: EventViewModel2
    /**
     * The additional-update progress dialog shown by hideEmptyView. showGallery and
     * hideProgressInfo dismiss it and set this back to null, which lets hideEmptyView show a new
     * one.
     */
    var progressDialog: ProgressDialogFragment? = null
    /**
     * Stored by showProgressInfo and read by executeAdditionalUpdate and SelectDeviceListener;
     * executeAdditionalUpdate throws if it is still null.
     */
    var selectedPrinter: PrinterDeviceInfo? = null
    /**
     * Starts true and is cleared just before the first location permission request in onResume, so
     * this instance asks at most once.
     */
    var locationRequestPending = true
    /**
     * Opens the URLs passed to showToast in a browser.
     */
    val uriHandler = BrowserLauncher(this)

    /**
     * Starts observing the selected printer for scan and print capability updates. A
     * startObserving result of 0 ends the method with the progress dialog still shown. Any other
     * result closes that dialog: 3 goes straight to presenter.onDeviceSelected, while 5, for
     * example, shows the CanK_Device_Err alert, whose dismissal also leads to onDeviceSelected.
     */
    fun executeAdditionalUpdate() {
        CNMLACmnLog.outObjectMethod(3, this, "executeAdditionalUpdateDevice")

        val callback = SearchPrinterUpdaterListener(this)
        val capabilities = ArrayList<DeviceCapability>(2).apply {
            add(DeviceCapability.SCAN)
            add(DeviceCapability.PRINT)
        }

        // The !! throws if showProgressInfo has not stored a printer yet.
        val updater = DeviceUpdateObserver(this.selectedPrinter!!.device, capabilities)
        updater.listener = callback

        val result = updater.startObserving()
        if (result != 0) {
            // Dismisses the progress dialog and clears progressDialog; this runs before both
            // outcomes below.
            showGallery()

            val notice = when (result) {
                // Result 3 skips the alert and hands the stored printer to the presenter directly.
                3 -> {
                    presenter.onDeviceSelected(selectedPrinter)
                    return
                }
                else -> R.string.CanK_Device_Err
            }

            showSelectDeviceAlert(notice)
        }
    }

    /**
     * Shows a one-button confirmation with the given message under a fixed tag. If a fragment with
     * that tag still exists the call does nothing, so repeated failures don't stack alerts.
     * SelectDeviceListener is the result listener, and its onDismissed passes selectedPrinter to
     * presenter.onDeviceSelected.
     */
    fun showSelectDeviceAlert(message: Int) {
        val manager: FragmentManager = this.supportFragmentManager
        val tag = "SELECT_DEVICE_ALERT002_TAG"

        if (manager.findFragmentByTag(tag) == null) {
            val listener: ConfirmDialog.ResultListener = SelectDeviceListener()
            ConfirmDialog.newWithMessageIds(listener, message, R.string.ok, 0, true)
                .showDialog(manager, tag)
        }
    }

    /**
     * One-button message dialog shown by hidePreview. Its OK button has no listener, so pressing
     * it only closes the dialog.
     */
    class NetworkErrorDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(bundle: Bundle?): Dialog {
            return AlertDialogBuilder(activity)
                .setMessage(R.string.search_printer_activity_message_512)
                .setPositiveButton(R.string.IOSTR_Ok, null as DialogInterface.OnClickListener?)
                .create()
        }
    }

    /**
     * Same shape as NetworkErrorDialog with a different message; showIntro shows it.
     */
    class InfoDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(bundle: Bundle?): Dialog {
            return AlertDialogBuilder(activity)
                .setMessage(R.string.search_printer_activity_message)
                .setPositiveButton(R.string.IOSTR_Ok, null as DialogInterface.OnClickListener?)
                .create()
        }
    }

    /**
     * Listener for the additional-update progress dialog when not on ARC. Once the dialog is shown
     * it starts executeAdditionalUpdate; dismiss and cancel do nothing.
     */
    inner class AdditionalUpdateListener : BaseDialogFragment(), ProgressDialogFragment.ProgressListener {
        override fun onDialogShown(title: String?, dialog: AlertDialog) {
            val code = DEFAULT_RESULT_CODE
            executeAdditionalUpdate()
        }

        override fun onDialogDismissed(event: Int, message: String?) {
            // no-op
        }

        override fun onDialogCancelled(warning: String?) {
            // no-op
        }
    }

    /**
     * Result listener for the select-device alert. onDismissed takes the same step that
     * executeAdditionalUpdate takes for result 3.
     */
    inner class SelectDeviceListener : BaseDialogFragment(), ConfirmDialog.ResultListener {
        override fun onShown(title: String?, dialog: AlertDialog?) {
            // no-op
        }

        override fun onDismissed(event: Int, message: String?) {
            presenter.onDeviceSelected(this@SearchPrinterActivity.selectedPrinter)
        }
    }

    /**
     * Launches SetupActivity for a result, using a copy of this activity's launch intent plus the
     * page and setup target. Request code 1 routes the answer to the setup branch of
     * onActivityResult.
     */
    override fun showSetupItem(position: Int, setupMode: ApKey?) {
        val extras = PrintIntentHelper.copyIntent(getIntent())
        val className = SetupActivity.CLASS_NAME_KEY
        extras.putExtra("SetupActivity.PARAMETER_PAGE", position)
        extras.putExtra("SetupActivity.PARAMETER_SETUP_TARGET", setupMode)
        extras.setClass(this, SetupActivity::class.java)
        extras.putExtra("SetupActivity.PARAMETER_IS_FROM_PRINTER_SEARCH", true)

        startActivityForResult(extras, 1)
    }

    /**
     * Clears both shared dialog tags, then shows an AnimatedDialogFragment under "dialog".
     */
    override fun showSettings() {
        dismissAllDialogs()
        val dialog = AnimatedDialogFragment()
        dialog.show(supportFragmentManager, "dialog")
    }

    /**
     * Shown under "dialog_web_gs_navigate", a tag neither dismiss helper touches, so this dialog
     * stays up when others are replaced.
     */
    override fun showDevices() {
        val dialog = FailureConfirmDialog()
        dialog.show(supportFragmentManager, "dialog_web_gs_navigate")
    }

    /**
     * Shows AfterSetupDialog with KEY_IS_AFTER_SETUP true, which its OK button passes to
     * presenter.onToggle. show throws IllegalStateException once the fragment manager has saved
     * its state; that exception is swallowed and no dialog appears.
     */
    override fun showPrint() {
        try {
            val dialog = AfterSetupDialog()
            val args = Bundle()
            args.putBoolean("KEY_IS_AFTER_SETUP", true)
            dialog.setArguments(args)
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
            // no-op
        }
    }

    /**
     * Order matters here. The printer is stored before executeAdditionalUpdate reads it. On ARC
     * hideEmptyView shows a progress dialog with no listener and the update is posted after it.
     * Elsewhere that dialog's listener starts the update, so the update runs exactly once on
     * either path.
     */
    override fun showProgressInfo(selectedPrinter: PrinterDeviceInfo) {
        this.selectedPrinter = selectedPrinter
        PrintHelper.printWithDevice(FeatureKey.CON_AUTO, selectedPrinter.device)
        PrintHelper.release()

        hideEmptyView()

        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            Handler(Looper.getMainLooper()).post { executeAdditionalUpdate() }
        }
    }

    /**
     * Same effect as showGallery: dismisses with state loss allowed and drops the reference so
     * hideEmptyView can show a fresh dialog.
     */
    override fun hideProgressInfo() {
        progressDialog?.dismissAllowingStateLoss()
        progressDialog = null
    }

    /**
     * Only the fragment under "dialog" is dismissed; a diagnostics dialog stays on screen.
     */
    override fun hideLoading() {
        dismissDialogFragment()
    }

    /**
     * Every network diagnostics dialog in this class is shown under "dialog_network_diagnostics"
     * after dismissAllDialogs, so each new one replaces the previous one.
     */
    override fun hideScan() {
        dismissAllDialogs()
        val dialog = NwDiagnosticsConfirmDialog()
        dialog.show(supportFragmentManager, "dialog_network_diagnostics")
    }

    /**
     * Posts ActivityActionRunnable, built with this activity and 2, to the UI thread.
     */
    override fun hideTitle() {
        runOnUiThread(ActivityActionRunnable(this, 2))
    }

    /**
     * Replaces the "dialog" fragment with NetworkErrorDialog. If showing fails because state was
     * already saved, the exception is swallowed.
     */
    override fun hidePreview() {
        try {
            dismissDialogFragment()
            val dialog = NetworkErrorDialog()
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
            // no-op
        }
    }

    /**
     * Dismisses only the fragment tagged "dialog"; the type check skips a missing fragment.
     * dismissAllowingStateLoss lets this run from onPause and other late points without throwing.
     */
    fun dismissDialogFragment() {
        val manager = supportFragmentManager
        val fragment = manager.findFragmentByTag("dialog")

        if (fragment is DialogFragment) {
            fragment.dismissAllowingStateLoss()
        }
    }

    /**
     * Clears both shared tags, "dialog" and "dialog_network_diagnostics". Fragments under other
     * tags, such as "dialog_web_gs_navigate", the select-device alert or the additional-update
     * progress, are left alone.
     */
    fun dismissAllDialogs() {
        val manager = supportFragmentManager
        val dialogFragment = manager.findFragmentByTag("dialog")
        val dialogNetworkFragment = manager.findFragmentByTag("dialog_network_diagnostics")

        if (dialogFragment is DialogFragment) {
            dialogFragment.dismissAllowingStateLoss()
        }

        if (dialogNetworkFragment is DialogFragment) {
            dialogNetworkFragment.dismissAllowingStateLoss()
        }
    }
    override fun showCamera() {
        dismissAllDialogs()
        val dialog = WrongPasswordDialogFragment()
        dialog.show(supportFragmentManager, "dialog_network_diagnostics")
    }

    /**
     * Dismisses the additional-update progress dialog if one is held and clears the field;
     * executeAdditionalUpdate calls this on any non-zero result.
     */
    override fun showGallery() {
        progressDialog?.let {
            it.dismissAllowingStateLoss()
            progressDialog = null
        }
    }

    override fun showRating() {
        dismissDialogFragment()
    }

    /**
     * Hands the intent to the base class's openIntent with the label "LaunchOSSetting".
     */
    override fun launchIntent(intent: Intent?) {
        openIntent(intent, "LaunchOSSetting")
    }

    /**
     * Returns the intent to the caller with result code -1 and closes the screen, replacing the 0
     * set in onCreate.
     */
    override fun startIntent(intent: Intent?) {
        setResult(-1, intent)
        finish()
    }

    override fun showFeedback() {
        dismissAllDialogs()
    }

    /**
     * Shows an error message under "dialog_web_gs_navigate", which the dismiss helpers don't
     * clear.
     */
    override fun hideFeedback() {
        val message = MessageDialogFragment.newInstance(R.string.IOSTR_Err_008)
        message.show(supportFragmentManager, "dialog_web_gs_navigate")
    }

    override fun showIntro() {
        try {
            dismissDialogFragment()
            val dialog = InfoDialog()
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
            // no-op
        }
    }

    /**
     * Starts SetupActivity for a result at page 1 in auto-setup mode, with the flag for calling
     * the printer search set to false. It uses request code 1, like showSetupItem, so
     * onActivityResult handles both the same way.
     */
    fun startAutoSetup() {
        dismissAllDialogs()
        val intent = Intent().apply {
            setClass(this@SearchPrinterActivity, SetupActivity::class.java)
            val className = SetupActivity.CLASS_NAME_KEY
            putExtra("SetupActivity.PARAMETER_PAGE", 1)
            putExtra("SetupActivity.PARAMETER_SETUP_TYPE", 0)
            putExtra("SetupActivity.PARAMETER_IS_AUTO_SETUP", true)
            putExtra("SetupActivity.PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY", false)
            putExtra("SetupActivity.PARAMETER_IS_FROM_PRINTER_SEARCH", true)
        }
        startActivityForResult(intent, 1)
    }

    /**
     * Closes the "dialog" fragment, then passes a DeferredAction built with this activity and 1 to
     * ActionDispatcher.
     */
    fun startPendingAction() {
        dismissDialogFragment()
        val action = DeferredAction(this, 1)
        ActionDispatcher.dispatch(action)
    }

    /**
     * After a failed connection, back reloads through the presenter instead of closing the screen;
     * otherwise the default back handling runs.
     */
    override fun onBackPressed() {
        if (connectionFailed) {
            presenter.onLoad()
        } else {
            super.onBackPressed()
        }
    }
    override fun showTutorial() {
        dismissAllDialogs()
        val dialog = CancelDiagnosticsDialog()
        dialog.show(supportFragmentManager, "dialog_network_diagnostics")
    }
    /**
     * Shows the searching progress dialog under "dialog", passing its title and message under
     * key_arg_dialog_title and key_arg_dialog_msg.
     */
    override fun hideTutorial() {
        dismissAllDialogs()
        val title = getString(R.string.search_printer_activity_title)
        val message = getString(R.string.search_printer_activity_message_4ca)
        val dialog = SearchingProgressDialogFragment()
        val args = Bundle()
        args.putString("key_arg_dialog_title", title)
        args.putString("key_arg_dialog_msg", message)
        dialog.setArguments(args)
        dialog.show(supportFragmentManager, "dialog")
    }
    /**
     * Opens AbpActivity for printer registration with situation ABP_PP_UPDATE; showErrorView does
     * the same with ABP_PP_NOT_UPDATE. The activity is not started for a result, so nothing comes
     * back to onActivityResult.
     */
    override fun showAbout() {
        val intent = Intent().apply {
            setClass(this@SearchPrinterActivity, AbpActivity::class.java)
            putExtra("ABP_SITUATION", "ABP_PP_UPDATE")
            putExtra("ABP_LAUNCH", "ABP_PRINTER_REGISTER")
        }
        startActivity(intent)
    }
    /**
     * Shows ApSetupDialogFragment under "dialog" with the home-transition flag false, without
     * dismissing anything first.
     */
    override fun hideItems() {
        val dialog = ApSetupDialogFragment()
        val args = Bundle()
        args.putBoolean("key_is_connected_setup_ap_when_home_transition", false)
        dialog.setArguments(args)
        dialog.show(supportFragmentManager, "dialog")
    }
    /**
     * Replaces the "dialog" fragment with the yes/no WifiPermissionDialog; an
     * IllegalStateException from show is swallowed.
     */
    override fun hideSetup() {
        try {
            dismissDialogFragment()
            val dialog = WifiPermissionDialog()
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
            // no-op
        }
    }
    override fun showHelp() {
        dismissDialogFragment()
    }

    /**
     * Yes/no prompt. The two answers map to presenter.onTrimmingRemoveResult(-2) and onTrimmingRemoveResult(-1).
     * The type check skips the callback if the fragment is attached to some other activity.
     */
    class WifiPermissionDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(bundle: Bundle?): Dialog {
            // The !! throws if the fragment has no activity when its dialog is created.
            val context: Context = getActivity()!!
            return DialogUtils.createYesNoDialog(
                context,
                context.getResources().getString(R.string.IOSTR_AppName), object : TimeSource(3) {
                    override fun noOp() {
                        val activity = getActivity()
                        if (activity is SearchPrinterActivity) {
                            (activity as SearchPrinterActivity).presenter.onTrimmingRemoveResult(-2)
                        }
                    }

                    override fun unsupported() {
                        val activity = getActivity()
                        if (activity is SearchPrinterActivity) {
                            (activity as SearchPrinterActivity).presenter.onTrimmingRemoveResult(-1)
                        }
                    }
                })
        }
    }

    override fun showPreview() {
        dismissAllDialogs()
        val dialog = NetworkConfigDialog()
        dialog.show(supportFragmentManager, "dialog_network_diagnostics")
    }

    /**
     * The flag tells WifiSettingDialog whether an OS Wi-Fi settings intent exists. When there is
     * none, the dialog hides the option that leads there and changes the other texts.
     */
    override fun showDevice(ssid: String?) {
        val settingsIntent = SettingsIntents.wifiSettingsIntent(this)
        try {
            dismissDialogFragment()
            val canOpen = settingsIntent != null
            val dialog = WifiSettingDialog()
            val args = Bundle()
            args.putBoolean("KEY_CAN_OPEN_WIFI_SETTING", canOpen)
            args.putString("KEY_PRINTER_CONNECTED_SSID", ssid)
            dialog.setArguments(args)
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
            // no-op
        }
    }

    /**
     * Opens the Wi-Fi settings intent from SettingsIntents directly, without any dialog.
     */
    override fun hideDevices() {
        val intent = SettingsIntents.wifiSettingsIntent(this)
        startActivity(intent)
    }

    override fun showPrintTitle(ssid: String?) {
        dismissAllDialogs()
        val dialog = PasswordConfirmationDialog()
        val args = Bundle()
        args.putString("KEY_PRINTER_CONNECTED_SSID", ssid)
        dialog.setArguments(args)
        dialog.show(supportFragmentManager, "dialog_network_diagnostics")
    }

    override fun showSetup() {
        dismissAllDialogs()
        val dialog = AfterConfirmNetworkDialog()
        dialog.show(supportFragmentManager, "dialog_network_diagnostics")
    }

    /**
     * Custom-layout dialog with up to three choices; each sends a code to
     * presenter.onNetworkDialogResult and then closes. The guide text sends 3. The ignore text
     * sends 0 when Wi-Fi settings can be opened and 2 when not. The third text sends 1 and exists
     * only when settings can be opened. Example: with canOpen false, the message uses TS0013, the
     * ignore text reads OK and sends 2, and the third text is gone.
     */
    class WifiSettingDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(bundle: Bundle?): Dialog {
            val args: Bundle? = getArguments()
            // Arguments are required, so the dialog has to be created through showDevice;
            // otherwise the !! throws.
            val canOpenWifiSetting = args!!.getBoolean("KEY_CAN_OPEN_WIFI_SETTING")
            val ssid = args.getString("KEY_PRINTER_CONNECTED_SSID")
            val context = getContext()
            val builder = AlertDialog.Builder(context)
            val inflater = context!!.getSystemService("layout_inflater") as LayoutInflater
            val view: View = inflater.inflate(R.layout.dialog_guide, null)
            val textView = view.findViewById<TextView>(R.id.textViewGuideInfoDesc)!!
            textView.setText(
                String.format(
                    getString(if (canOpenWifiSetting) R.string.IOSTR_SetWl_MWS0029_title_1 else R.string.IOSTR_SetWl_TS0013_title),
                    ssid
                )
            )
            val settingGuideText = view.findViewById<TextView>(R.id.textViewSettingGuide)!!
            settingGuideText.setText(R.string.IOSTR_SetWl_MWS0029_title_2)
            settingGuideText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // A null activity skips the presenter call; the dialog is dismissed either
                    // way.
                    val activity = getActivity() as SearchPrinterActivity?
                    if (activity != null) {
                        activity.presenter.onNetworkDialogResult(3)
                    }
                    dismiss()
                }
            })
            val ignoreConnectText = view.findViewById<TextView>(R.id.textViewIgnoreConnect)!!
            ignoreConnectText.setText(if (canOpenWifiSetting) R.string.IOSTR_INS_Changewifi else R.string.IOSTR_Ok)
            ignoreConnectText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val activity = getActivity() as SearchPrinterActivity?
                    if (activity != null) {
                        activity.presenter.onNetworkDialogResult(if (canOpenWifiSetting) 0 else 2)
                    }
                    dismiss()
                }
            })
            val intentSettingText = view.findViewById<TextView>(R.id.textViewIntentSetting)!!
            if (canOpenWifiSetting) {
                intentSettingText.setText(R.string.IOSTR_MWS0029_excute)
                intentSettingText.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val activity = getActivity() as SearchPrinterActivity?
                        if (activity != null) {
                            activity.presenter.onNetworkDialogResult(1)
                        }
                        dismiss()
                    }
                })
            } else {
                // Without a settings intent the third choice is removed from the layout.
                intentSettingText.setVisibility(View.GONE)
            }
            builder.setView(view)
            builder.setTitle(null)
            // Because the dialog is not cancelable, back and outside touches don't close it; one
            // of the texts has to be tapped.
            builder.setCancelable(false)
            return builder.create()
        }
    }

    /**
     * Shows the ConnectingDialog progress dialog under "dialog"; its cancel button calls
     * presenter.onCancelSelection.
     */
    override fun hideSettings() {
        try {
            dismissDialogFragment()
            val dialog = ConnectingDialog()
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
            // no-op
        }
    }
    /**
     * Shows ErrorDialog under "dialog"; its OK button calls presenter.onCancelSelection.
     */
    override fun showLicense() {
        try {
            dismissDialogFragment()
            val dialog = ErrorDialog()
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
            // no-op
        }
    }

    /**
     * Shows the printer-information progress dialog under "dialog", replacing whatever held that
     * tag.
     */
    override fun hideErrorView() {
        try {
            dismissDialogFragment()
            val dialog = PrinterInfoProgressDialog()
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
            // no-op
        }
    }

    /**
     * The first value goes under KEY_PRINTER_CONNECTED_SSID and the second under
     * KEY_PRINTER_SENT_AP_PASSWORD.
     */
    override fun showPairInfo(phoneSsid: String?, ssid: String?) {
        dismissAllDialogs()
        val dialog = PrinterConfirmPasswordDialog()
        val args = Bundle()
        args.putString("KEY_PRINTER_CONNECTED_SSID", phoneSsid)
        args.putString("KEY_PRINTER_SENT_AP_PASSWORD", ssid)
        dialog.setArguments(args)
        dialog.show(supportFragmentManager, "dialog_network_diagnostics")
    }

    /**
     * The phone's SSID goes under KEY_PHONE_CONNECTED_SSID and the printer's under
     * KEY_PRINTER_CONNECTED_SSID.
     */
    override fun showPairTitle(phoneSsid: String?, printerSsid: String?) {
        dismissAllDialogs()
        val dialog = DifferentEnvironmentDialog()
        val args = Bundle()
        args.putString("KEY_PHONE_CONNECTED_SSID", phoneSsid)
        args.putString("KEY_PRINTER_CONNECTED_SSID", printerSsid)
        dialog.setArguments(args)
        dialog.show(supportFragmentManager, "dialog_network_diagnostics")
    }

    override fun showScan() {
        dismissAllDialogs()
        val dialog = ResetupDialogFragment()
        dialog.show(supportFragmentManager, "dialog_network_diagnostics")
    }
    override fun showTitle(ssid: String?) {
        dismissAllDialogs()
        val dialog = ChangeConnectionDialog()
        val args = Bundle()
        args.putString("KEY_PRINTER_CONNECTED_SSID", ssid)
        dialog.setArguments(args)
        dialog.show(supportFragmentManager, "dialog_network_diagnostics")
    }

    override fun showNotice() {
        dismissAllDialogs()
        val dialog = BadIntensityPhoneRouterDialog()
        dialog.show(supportFragmentManager, "dialog_network_diagnostics")
    }

    override fun showUpdate() {
        dismissAllDialogs()
        val dialog = RestartRouterDialog()
        dialog.show(supportFragmentManager, "dialog_network_diagnostics")
    }

    override fun hideUpdate() {
        dismissAllDialogs()
        val dialog = OtherConnectionDiagnosticsDialog()
        dialog.show(supportFragmentManager, "dialog_network_diagnostics")
    }

    override fun showWarning() {
        dismissAllDialogs()
        val dialog = RouterPasswordConfirmDialog()
        dialog.show(supportFragmentManager, "dialog_network_diagnostics")
    }

    /**
     * Adds one row to the printer list on the UI thread, so the presenter may call this from any
     * thread. The first row since showLoading also reveals the list header. The icon depends on
     * printerType: 1 is warning, 2 is no printer, 3 is single-function or multifunction, and
     * anything else is unknown. Example: name "Office" with displayId "A1" gives the label "Office
     * (A1)"; with a null displayId the label is just "Office".
     */
    override fun showDeviceDetail(deviceInfo: Printer, printerType: Int, deviceName: String, displayId: String?) {
        runOnUiThread(object : Runnable {
            override fun run() {
                if (!statusVisible) {
                    statusVisible = true
                    val statusView = this@SearchPrinterActivity.findViewById<View>(R.id.printerListTitle)!!
                    statusView.setVisibility(View.VISIBLE)
                }
                val iconRes: Int = if (printerType == 1) {
                    R.drawable.iconfont_warning
                } else if (printerType == 2) {
                    R.drawable.iconfont_noprinter
                } else if (printerType == 3) {
                    // Type 3 requires deviceInfo to be a PrinterDeviceInfo; any other Printer here
                    // throws ClassCastException.
                    val printerDeviceInfo = deviceInfo as PrinterDeviceInfo
                    // On ARC every type-3 printer gets the single-function icon; elsewhere only a
                    // functionType of "0" does.
                    if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext()) || "0" == printerDeviceInfo.device.functionType) {
                        R.drawable.register_list_single_printer_icon
                    } else {
                        R.drawable.register_list_mfp_icon
                    }
                } else {
                    R.drawable.register_list_unknown_printer_icon
                }

                val mainAdapter = this@SearchPrinterActivity.adapter
                val label = if (displayId != null) deviceName + " (" + displayId + ")" else deviceName
                // labels and iconIds are parallel lists indexed by row, so both are appended
                // together to keep their lengths equal.
                mainAdapter.labels.add(label)
                mainAdapter.iconIds.add(iconRes)
                this@SearchPrinterActivity.adapter.notifyDataSetChanged()
            }
        })
    }
    override fun showEmptyView() {
        dismissAllDialogs()
        val dialog = OtherConnectionGuideDialog()
        dialog.show(supportFragmentManager, "dialog_network_diagnostics")
    }

    /**
     * Shows the additional-update progress dialog from a runnable posted to the main looper, so
     * callers on other threads are fine. Creation is skipped while progressDialog is set or a
     * fragment with the tag exists, so repeated calls don't stack dialogs.
     */
    override fun hideEmptyView() {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                val manager = this@SearchPrinterActivity.supportFragmentManager
                if (this@SearchPrinterActivity.progressDialog == null &&
                    manager.findFragmentByTag("ADDITIONAL_UPDATING_TAG") == null
                ) {
                    val message =
                        this@SearchPrinterActivity.getString(R.string.Msg_Additional_Requires)
                    // Off ARC, AdditionalUpdateListener starts executeAdditionalUpdate when the
                    // dialog is shown. On ARC no listener is set, because showProgressInfo posts
                    // the update itself.
                    val listener: AdditionalUpdateListener? =
                        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext()))
                            null
                        else
                            AdditionalUpdateListener()
                    val progress: ProgressDialogFragment =
                        ProgressDialogFragment.newInstance(listener, message, null, false)
                    // The field holds the dialog that showGallery and hideProgressInfo later
                    // dismiss.
                    this@SearchPrinterActivity.progressDialog = progress
                    progress.showDialog(manager, "ADDITIONAL_UPDATING_TAG")
                }
            }
        })
    }

    override fun showErrorView() {
        val intent = Intent().apply {
            setClass(this@SearchPrinterActivity, AbpActivity::class.java)
            putExtra("ABP_SITUATION", "ABP_PP_NOT_UPDATE")
            putExtra("ABP_LAUNCH", "ABP_PRINTER_REGISTER")
        }
        startActivity(intent)
    }
    /**
     * Opens the given URL in a browser through BrowserLauncher.
     */
    override fun showToast(url: String?) {
        uriHandler.launchBrowser(Uri.parse(url))
    }
    /**
     * Handles three flows. For request codes 1 and 2 (setup), result -1 resets Wi-Fi and opens
     * BaseTabActivity, while result 0 or 1 with data passes the setup details to
     * presenter.updateCablelessSettings. For request 3 with result -1 (SearchSelectActivity),
     * extra_result_type 1 calls onDeviceChanged, 0 or missing data calls onDeviceSelected, and any
     * other value does nothing. All other combinations return without action.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        var resultType = 0
        if (requestCode == 1 || requestCode == 2) {
            if (resultCode == -1) {
                // From API 29 on, the Wi-Fi network is released through WifiNetworkRequester.
                // Older versions restore the saved Wi-Fi state with WifiHelper, and any exception
                // from that is ignored.
                if (Build.VERSION.SDK_INT >= 29) {
                    WifiNetworkRequester.releaseWifiNetwork(this)
                } else {
                    try {
                        WifiHelper(MyApplication.getAppContext(), 0, true).restoreWifiState()
                    } catch (e: Exception) {
                        val result = Unit
                    }
                }
                val tabIntent = Intent(this, BaseTabActivity::class.java)
                tabIntent.setFlags(67108864)
                startActivity(tabIntent)
                return
            } else {
                // A result of 0 or 1 without data, or any other result code, falls through to the
                // plain return and changes nothing.
                if ((resultCode == 1 || resultCode == 0) && intent != null) {
                    val isAutoSetup = intent.getBooleanExtra("pref_is_auto_setup", false)
                    val setupType = intent.getIntExtra("pref_setup_type", -1)
                    val stringExtra = intent.getStringExtra("pref_printer_connected_ssid")
                    // Overwrites the launch value, so back handling follows the latest setup
                    // result.
                    this.connectionFailed = intent.getBooleanExtra("pref_connecttion_failed", false)
                    val stringExtra2 = intent.getStringExtra("pref_device_id")
                    val byteArrayExtra =
                        intent.getByteArrayExtra("pref_printer_serial_byte_array")
                    val stringExtra3 = intent.getStringExtra("pref_sent_ap_password")
                    val booleanExtra =
                        intent.getBooleanExtra("pref_success_sent_apinfo_for_printer", false)
                    // The argument order must match updateCablelessSettings: setup type, auto
                    // flag, printer SSID, device ID, serial bytes, sent AP password, then the
                    // sent-apinfo success flag.
                    presenter.updateCablelessSettings(
                        setupType,
                        isAutoSetup,
                        stringExtra,
                        stringExtra2,
                        byteArrayExtra,
                        stringExtra3,
                        booleanExtra
                    )
                    return
                }
                return
            }
        }
        if (requestCode != 3 || resultCode != -1) {
            return
        }
        if (intent != null) {
            resultType = intent.getIntExtra("extra_result_type", 0)
        }
        // The printer is read from printerRepository; the returned intent only carries the result
        // type.
        val printer = printerRepository.getSelectedPrinter()
        if (resultType == 1) {
            presenter.onDeviceChanged(printer)
        } else if (resultType == 0) {
            presenter.onDeviceSelected(printer)
        }
    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window.setFormat(1)
    }
    /**
     * Calls the presenter both before and after super.onPause. It then closes the "dialog"
     * fragment so no progress or message dialog outlives the pause, and stops diagnosis.
     */
    public override fun onPause() {
        this.presenter.onRefreshDevices()
        super.onPause()
        this.presenter.releaseResources()
        dismissDialogFragment()
        this.presenter.onStopDiagnosis()
    }

    /**
     * Builds the screen, reads setup results from the launch intent, connects each view-model
     * signal to an observer, and gets a presenter before attaching this view to it.
     */
    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        this.setContentView(R.layout.searchprinterbase_activity)
        val toolbar: Toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setTitle(R.string.toolbar_regist_printer)
        setSupportActionBar(toolbar)
        // The other ways to register (IP address, QR code) come back with request code 3.
        findViewById<View>(R.id.printerSelectTextView)!!.setOnClickListener {
            startActivityForResult(Intent(this, SearchSelectActivity::class.java), 3)
        }
        // Default result 0, returned if the screen closes without startIntent.
        setResult(0)
        val intent: Intent = getIntent()
        val misc = intent.getParcelableExtra<Parcelable>("params.MISC")
        // autoCrop comes from the "params.MISC" JobOptions when present; otherwise a default
        // JobOptions supplies it.
        val autoCrop = (if (misc is JobOptions) misc else JobOptions()).autoCrop
        val isSentApInfoSuccessful: Boolean =
            intent.getBooleanExtra("pref_triggered_by_setup_success", false)
        val setupType: Int = intent.getIntExtra("pref_setup_type", -1)
        val isAutoSetup: Boolean = intent.getBooleanExtra("pref_is_auto_setup", false)
        val printerSsid: String? = intent.getStringExtra("pref_printer_connected_ssid")
        this.connectionFailed = intent.getBooleanExtra("called_on_error_case", false)
        val serial: ByteArray? =
            intent.getByteArrayExtra("pref_printer_serial_byte_array")
        val apPassword: String? = intent.getStringExtra("pref_sent_ap_password")
        val specialSetup: Boolean =
            intent.getBooleanExtra("pref_success_sent_apinfo_for_printer", false)
        val diagnosisStart: Boolean =
            intent.getBooleanExtra("is_network_diagnosis_start", false)
        val deviceId: String? = intent.getStringExtra("pref_device_id")
        // ViewModelProvider(this) scopes these view models to the activity, so they survive
        // configuration changes. With this as lifecycle owner, observers receive values only while
        // the activity is at least started and are removed on destroy.
        this.searchViewModel = ViewModelProvider(this)
            .get(DualEventViewModel::class.java)
        searchViewModel.firstEvent
            .observe(this, ContentsUrlObserver(this, 0))
        searchViewModel.secondEvent
            .observe(this, SearchPrinterFlagObserver(this))
        // Each signal from signal11 through signal53 gets its own observer, each constructed with
        // this activity.
        this.setupViewModel = ViewModelProvider(this)
            .get(ChatbotSignals::class.java)
        setupViewModel.signal11
            .observe(this, CopyActivityObserver(this, 1))
        setupViewModel.signal12
            .observe(this, SmartGettingResultObserver(this, 0))
        setupViewModel.signal13
            .observe(this, ManualShowObserver(this, 0))
        setupViewModel.signal14
            .observe(this, SearchPrinterSearchObserver(this))
        setupViewModel.signal15
            .observe(this, CopyStateObserver(this, 1))
        setupViewModel.signal16
            .observe(this, PrinterSearchObserver(this, 1))
        setupViewModel.signal17
            .observe(this, CopyPrinterObserver(this, 2))
        setupViewModel.signal18
            .observe(this, PrinterUrlObserver(this, 2))
        setupViewModel.signal19
            .observe(this, ActionObserver(this, 2))
        setupViewModel.signal20
            .observe(this, PrinterMainObserver2(this, 1))
        setupViewModel.signal21
            .observe(this, PrinterErrorObserver(this, 1))
        setupViewModel.signal22
            .observe(this, PrinterStatusObserver(this, 1))
        setupViewModel.signal23
            .observe(this, SearchPrinterCancelObserver(this))
        setupViewModel.signal24
            .observe(this, SearchPrinterRetryObserver(this))
        setupViewModel.signal25
            .observe(this, StateChangeObserver(this, 0))
        setupViewModel.signal26
            .observe(this, ObserverHandler(this, 0))
        setupViewModel.signal27
            .observe(this, DownloadObserver(this, 0))
        setupViewModel.signal28
            .observe(this, DownloadDoneObserver(this, 0))
        setupViewModel.signal29
            .observe(this, ConfirmDownloadObserver(this, 0))
        setupViewModel.signal30
            .observe(this, DenyObserver(this, 0))
        setupViewModel.signal31
            .observe(this, SwitchObserver(this, 1))
        setupViewModel.signal32
            .observe(this, SearchPrinterErrorObserver(this))
        setupViewModel.signal33
            .observe(this, SearchPrinterCancelObserver2(this))
        setupViewModel.signal34
            .observe(this, SearchPrinterRetryObserver2(this))
        setupViewModel.signal35
            .observe(this, SearchPrinterSignalObserver(this))
        setupViewModel.signal36
            .observe(this, SwitchingObserver(this, 0))
        setupViewModel.signal37
            .observe(this, SearchPrinterCancelObserver3(this))
        setupViewModel.signal38
            .observe(this, SearchErrorObserver(this))
        setupViewModel.signal39
            .observe(this, GettingStartObserver(this, 0))
        setupViewModel.signal40
            .observe(this, SetupCompleteObserver(this, 0))
        setupViewModel.signal41
            .observe(this, ConnectErrorObserver(this, 0))
        setupViewModel.signal42
            .observe(this, SearchRetryObserver(this))
        setupViewModel.signal43
            .observe(this, FilterRegisterObserver(this, 1))
        setupViewModel.signal44
            .observe(this, FilterOrSearchDispatchObserver(this, 1))
        setupViewModel.signal45
            .observe(this, SearchRefreshObserver(this))
        setupViewModel.signal46
            .observe(this, SearchPrinterUpdateObserver(this))
        setupViewModel.signal47
            .observe(this, SearchPrinterFetchObserver(this))
        setupViewModel.signal48
            .observe(this, SearchPrinterResetObserver(this))
        setupViewModel.signal49
            .observe(this, ViewerEventObserver(this, 0))
        setupViewModel.signal50
            .observe(this, ActivityEventObserver(this, 0))
        setupViewModel.signal51
            .observe(this, SearchPrinterRefreshObserver(this))
        setupViewModel.signal52
            .observe(this, SearchPrinterStartObserver(this))
        setupViewModel.signal53
            .observe(this, IJCopyObserver(this, 1))
        this.additionalUpdateViewModel = ViewModelProvider(this)
            .get(EventViewModel2::class.java)
        additionalUpdateViewModel.loginEvent
            .observe(this, ActivityStateObserver(this, 1))
        additionalUpdateViewModel.logoutEvent
            .observe(this, SearchPrinterEmptyObserver())
        // A fresh start builds a presenter from the intent values and caches it under a new unique
        // key, so separate instances never share a presenter.
        if (bundle == null) {
            presenter = PrinterSelectPresenter(
                autoCrop,
                isSentApInfoSuccessful,
                setupType,
                isAutoSetup,
                printerSsid,
                printerRepository,
                serial,
                apPassword,
                diagnosisStart,
                specialSetup,
                deviceId
            )
            val key: String =
                "jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity" + UUID.randomUUID()
            this.stateKey = key
            ResultCache.instance.putEntry(key, presenter)
        } else {
            // On recreation, the saved key finds the cached presenter. If the cache holds no
            // MainPresenter under it, a new one is built from the same intent values and stored
            // under the old key. The !! throws if the bundle lacks the key.
            this.stateKey = bundle.getString("jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity")
            val entry =
                ResultCache.instance.getEntry((this.stateKey!!))
            if (entry !is MainPresenter) {
                presenter = PrinterSelectPresenter(
                    autoCrop,
                    isSentApInfoSuccessful,
                    setupType,
                    isAutoSetup,
                    printerSsid,
                    printerRepository,
                    serial,
                    apPassword,
                    diagnosisStart,
                    specialSetup,
                    deviceId
                )
                ResultCache.instance.putEntry(this.stateKey!!, presenter)
            } else {
                presenter = entry
            }
        }
        // attach runs last, after the view models and presenter exist.
        presenter.attach(this)
    }

    /**
     * detach runs every time, but the cache entry is removed only when the activity is finishing.
     * A rotation therefore keeps the presenter for the next instance.
     */
    public override fun onDestroy() {
        presenter.detach()
        if (isFinishing) {
            ResultCache.instance.removeEntry(stateKey!!)
        }
        super.onDestroy()
    }

    /**
     * Location permission is requested only while it is missing and at most once per instance; a
     * new instance starts with locationRequestPending true again.
     */
    public override fun onResume() {
        super.onResume()
        AnalyticsLogger.logScreenView("RegisterPrinter")
        presenter.resume()

        if (!hasLocationPermission() && locationRequestPending) {
            locationRequestPending = false
            requestLocationPermission(1, 5500, false)
        }
    }
    /**
     * Saves the cache key under the class-name key that onCreate reads back.
     */
    public override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        bundle.putString("jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity", stateKey)
    }

    /**
     * Unlike the other dialogs in this class, this one extends DialogFragment directly rather than
     * NonCancelableDialogFragment. Its OK button passes the KEY_IS_AFTER_SETUP flag to
     * presenter.onToggle.
     */
    class AfterSetupDialog : DialogFragment() {
        override fun onCreateDialog(bundle: Bundle?): Dialog {
            val arguments = getArguments()
            val isAfterSuccessfulSetup = arguments!!.getBoolean("KEY_IS_AFTER_SETUP")
            return AlertDialogBuilder(context)
                .setMessage(R.string.Msg_Cancel_Setup2)
                .setPositiveButton(
                    R.string.IOSTR_Ok,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                            val activity: SearchPrinterActivity =
                                getActivity() as SearchPrinterActivity
                            activity.presenter.onToggle(isAfterSuccessfulSetup)
                        }
                    }).create()
        }
    }

    /**
     * Message dialog whose OK button calls presenter.onCancelSelection, but only when the host is
     * this activity.
     */
    class ErrorDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(bundle: Bundle?): Dialog {
            return AlertDialogBuilder(activity)
                .setMessage(R.string.search_printer_activity_message_515)
                .setPositiveButton(
                    R.string.IOSTR_Ok,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                            val activity = getActivity()
                            if (activity is SearchPrinterActivity) {
                                activity.presenter.onCancelSelection()
                            }
                        }
                    }).create()
        }
    }

    /**
     * Progress dialog built with AlertDialogHelper, showing the connecting message; its cancel
     * button calls presenter.onCancelSelection.
     */
    class ConnectingDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(bundle: Bundle?): Dialog {
            val dialog = AlertDialogHelper(activity)
            dialog.setMessage(getString(R.string.search_printer_activity_message_42f))
            dialog.setProgressStyle(0)
            dialog.setButton(-2, getString(R.string.dialog_cancel), object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                    (getActivity() as SearchPrinterActivity).presenter.onCancelSelection()
                }
            })
            return dialog
        }
    }

    /**
     * Same as ConnectingDialog with a different message. It also logs the GetPrinterInformation
     * screen view each time the dialog is created, including after recreation.
     */
    class PrinterInfoProgressDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(bundle: Bundle?): Dialog {
            val dialog = AlertDialogHelper(activity)
            AnalyticsLogger.logScreenView("GetPrinterInformation")
            dialog.setMessage(getString(R.string.search_printer_activity_message_460))
            dialog.setProgressStyle(0)
            dialog.setButton(-2, getString(R.string.dialog_cancel), object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                    (getActivity() as SearchPrinterActivity).presenter.onCancelSelection()
                }
            })
            return dialog
        }
    }

    /**
     * Dialog with a search animation and two buttons. The positive button goes through
     * DialogButtonListener to the host activity's ChatbotSignals with 1; the negative button goes
     * to DialogActionListener with this fragment and 1.
     */
    class SearchAnimationDialog : NonCancelableDialogFragment() {
        var contentView: View? = null

        override fun onCreateDialog(bundle: Bundle?): Dialog {
            val context = getContext()
            // With no context there is nothing to inflate into, so the fragment dismisses itself
            // and returns the base class's dialog.
            if (context == null) {
                dismiss()
                return super.onCreateDialog(bundle)
            }

            val builder = AlertDialog.Builder(context)
            val inflater: LayoutInflater =
                context.getSystemService("layout_inflater") as LayoutInflater
            val dialogView: View = inflater.inflate(R.layout.dialog_search_2, null)
            val animationImage = dialogView.findViewById<ImageView>(R.id.dialogSearchAnimationImage)!!
            // The image and progress text start hidden; onStart reveals the image only when its
            // animation can run.
            animationImage.setVisibility(View.GONE)
            val progressText = dialogView.findViewById<TextView>(R.id.dialogSearchProgressText)!!
            progressText.setVisibility(View.GONE)

            builder.setView(dialogView)
                .setPositiveButton(
                    R.string.IOSTR_INS_Changewifi,
                    DialogButtonListener(ViewModelProvider(requireActivity())[ChatbotSignals::class.java], 1)
                )
                .setNegativeButton(
                    R.string.IOSTR_MWS0029_excute,
                    DialogActionListener(
                        this,
                        1
                    )
                )

            // Kept so that onStart can reach the image once the dialog's view exists.
            contentView = dialogView

            return builder.create()
        }

        override fun onStart() {
            super.onStart()

            // If onCreateDialog took the no-context path, contentView is null and nothing is
            // started.
            val view = contentView ?: return
            val image = view.findViewById<ImageView>(R.id.dialogSearchAnimationImage)!!

            try {
                // The cast yields null when there is no background and throws when the background
                // is not an AnimationDrawable. In that case the catch clears the background and
                // keeps the image hidden.
                val animation = image.background as AnimationDrawable?
                if (animation != null) {
                    image.setVisibility(View.VISIBLE)
                    animation.start()
                }
            } catch (e: Exception) {
                image.setBackgroundResource(0)
                image.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Sets up the list screen: a new adapter with empty lists, plus click handlers for list rows,
     * the status text, the refresh text and the FAQ text. It also resets statusVisible. Calling it
     * again discards any printers already listed.
     */
    override fun showLoading() {
        dismissDialogFragment()

        statusText = findViewById<TextView>(R.id.printerStatusTextView)!!
        findViewById<View>(R.id.printerTutorialTextView)!!.setOnClickListener(FaqClickListener(this))

        adapter = PrinterListAdapter()
        adapter.inflater = LayoutInflater.from(this)

        val labels = ArrayList<String>()
        val iconIds = ArrayList<Int>()
        adapter.labels = labels
        adapter.iconIds = iconIds

        val listView = findViewById<ListView>(R.id.printerListView)!!

        listView.setOverScrollMode(2)
        listView.setAdapter(adapter)
        listView.setChoiceMode(1)
        listView.setOnItemClickListener(SearchPrinterItemClickListener(this))

        // This is the same view as statusText, looked up again to attach the click listener.
        val statusTextView = findViewById<TextView>(R.id.printerStatusTextView)!!
        statusTextView.setOnClickListener(SearchPrinterButtonClickListener(this))

        val refreshTextView = findViewById<TextView>(R.id.printerRefreshTextView)!!
        refreshTextView.setOnClickListener(SearchButtonClickListener(this))

        statusVisible = false
    }

    /**
     * Writes the connected-printer status on the UI thread. A non-null name shows the title
     * followed by the name, with the success icon. A null name shows the title followed by the
     * IOSTR_Err_003 text, with the success icon only when status is 1. Example: status 2 with a
     * null name gives the error text and the error icon.
     */
    override fun showItemAt(status: Int, name: String?) {
        // The title is resolved on the calling thread, before the runnable is posted.
        val title = getString(R.string.CanK_PrintSetting_002_1) + " "

        runOnUiThread(object : Runnable {
            override fun run() {
                if (name != null) {
                    val titleText = title + name
                    statusText.setText(titleText)
                    statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.register_print_printer_status_successful_icon, 0, 0, 0)
                } else {
                    val errMsg = title + getString(R.string.IOSTR_Err_003)
                    statusText.setText(errMsg)

                    if (status == 1) {
                        statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.register_print_printer_status_successful_icon, 0, 0, 0)
                    } else {
                        statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.register_print_printer_status_error_icon, 0, 0, 0)
                    }
                }
            }
        })
    }

    /**
     * Adapter over the two parallel lists filled by showDeviceDetail; row i shows labels[i] with
     * iconIds[i]. getCount uses only labels, so iconIds must be at least as long.
     */
    class PrinterListAdapter : BaseAdapter() {
        lateinit var inflater: LayoutInflater

        lateinit var labels: ArrayList<String>

        lateinit var iconIds: ArrayList<Int>

        override fun getCount(): Int {
            return labels.size
        }

        /**
         * Returns the row position itself, not the label.
         */
        override fun getItem(index: Int): Any {
            return index
        }

        override fun getItemId(index: Int): Long {
            return index.toLong()
        }

        /**
         * Recycles rows: a new row is inflated once and its views cached in a ViewHolder stored as
         * the tag. Later bindings only set the text and icon.
         */
        override fun getView(index: Int, view: View?, viewGroup: ViewGroup?): View {
            var view = view
            val holder: ViewHolder
            if (view == null) {
                view = inflater.inflate(R.layout.register_list_item, null)!!
                holder = ViewHolder()
                holder.label = view.findViewById<TextView>(R.id.registListItemLabel)!!
                holder.icon = view.findViewById<ImageView>(R.id.registListItemIcon)!!
                // The text color is set once at inflation and stays with the row through
                // recycling.
                holder.label.setTextColor(Color.parseColor("#333333"))

                view.setTag(holder)
            } else {
                holder = view.getTag() as ViewHolder
            }
            holder.label.setText(labels.get(index))
            holder.icon.setImageResource(iconIds.get(index))

            return view
        }

        class ViewHolder {
            lateinit var label: TextView

            lateinit var icon: ImageView
        }
    }
}
