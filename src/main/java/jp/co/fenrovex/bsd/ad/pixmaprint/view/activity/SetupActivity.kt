/*
 * Runs a printer network-setup wizard: a six-page ViewPager plus a series of dialog fragments,
 * driven by a SetupController that calls back through the SetupView methods implemented here. The
 * controller is kept in PresenterRegistry under presenterId, so a recreated activity reattaches to
 * the same instance, and it is removed only when the activity finishes. Each view callback either
 * moves the pager (which keeps its own page history) or replaces the single fragment tagged
 * "dialog". The nested dialogs and pages send taps back through the activity's presenter field or
 * through setupViewModel signals. The wizard ends in one of three ways: setResult and finish, a
 * result left for the caller, or a launch of SearchPrinterActivity.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import app.dialog.AlertDialogBuilder
import app.analytics.AnalyticsLogger
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBindings
import androidx.viewpager.widget.ViewPager
import androidx.lifecycle.Observer
import androidx.room.AutoRomUpdateDialogCallback
import androidx.room.SetupDialogCallback
import androidx.work.impl.model.SetupConfirmCallback
import app.view.SetupController
import app.view.SetupView
import app.ui.binding.ConfirmWifiBinding
import arc.network.ArcSystemUtils as DeviceUtils
import app.dialog3.CancelAnyClickListener
import app.dialog3.DialogUtils
import app.dialog3.ProxyClickAltListener
import app.dialog3.ProxyClickListener
import app.dialog3.ErrorDialogFragment as SetupErrorDialog
import app.dialog3.SearchingProgressDialogFragment as SetupErrorDialogWithTitle
import app.printer.select2.NonCancelableDialogFragment
import app.print.intent.PrintIntentHelper
import app.net.NetworkUtils
import java.util.ArrayList
import java.util.UUID
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.SetupViewPager
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApInfo
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey
import kotlinx.coroutines.launch
import app.ui.handlers.DialogActionListener2
import app.ui.handlers.DialogButtonListener
import app.ui.handlers.SetupDialogClickListener as DirectSetupClickListener
import app.ui.handlers.SetupDialogClickListener3
import app.ui.handlers.SetupActionClickListener
import app.ui.handlers.SetupActionClickListener2
import app.ui.handlers.SetupCancelClickListener
import app.ui.handlers.SetupClickListener
import app.ui.handlers.SetupClickListener2
import app.ui.handlers.SetupDialogClickListener2
import app.ui.handlers.SetupPageClickListener
import app.ui.handlers.SetupPrinterClickListener
import app.ui.handlers.FragmentClickListener
import app.printer.select3.SetupWizardPresenter
import printer.registration.PrinterRegistrar
import app.printer.notify.ServerUrls
import app.settings.SettingsIntents
import app.printer.ui.SetupStepAdapter as AccessPointAdapter
import app.printer.ui.AccessPointsAdapter
import app.printer.ui.BrowserLauncher
import app.printer.ui.MultiWindowUtils
import util.PresenterRegistry
import app.printer.ui.UiUtils
import app.viewmodel2.ChatbotSignals as SetupViewModel

/**
 * Implements SetupView so that the controller in presenter can drive the pager and dialogs; the
 * controller is attached in onCreate and detached in onDestroy.
 */
class SetupActivity : PrinterConnectActivity(), SetupView {
    /**
     * Assigned in onCreate before the presenter is attached, so view callbacks that arrive after
     * attach find it set; a callback arriving earlier would throw.
     */
    lateinit var viewPager: SetupViewPager
    /**
     * Created in onCreate and shared two ways: showSetupCommands fills it, and the page-4 router
     * list displays it.
     */
    var accessPointAdapter: AccessPointAdapter? = null
    /**
     * Stays null only from the start of onCreate until a restored or new controller is assigned;
     * most callers use !!, so they rely on onCreate having completed.
     */
    var presenter: SetupController? = null
    /**
     * Set to CLASS_NAME_KEY followed by a random UUID, saved in onSaveInstanceState, and used as
     * the PresenterRegistry key to find this activity's controller again.
     */
    var presenterId: String? = null
    /**
     * Written only in onCreate, from the intent extra or saved state; later pager moves do not
     * update it, so onSaveInstanceState saves the starting page.
     */
    var currentPage = 0
    /**
     * When true during onResume and location permission is still missing, one permission request
     * is made and the flag is cleared, so it fires at most once per setting.
     */
    var permissionRequestPending = false
    /**
     * Holds whichever password entry dialog showSetupItem last created, so
     * PasswordConfirmationDialog can close it.
     */
    lateinit var passwordDialog: NonCancelableDialogFragment

    /**
     * Checks the lateinit backing field so callers can read passwordDialog without triggering
     * UninitializedPropertyAccessException.
     */
    private fun hasPasswordDialog(): Boolean = ::passwordDialog.isInitialized

    /**
     * Every dialog in this activity is shown under the tag "dialog", so this removes the one
     * showing before the next appears. dismissAllowingStateLoss lets it run after state has been
     * saved. If no fragment has the tag, or it is not a DialogFragment, nothing happens.
     */
    fun dismissDialog() {
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("dialog")
        if (fragment is DialogFragment) {
            fragment.dismissAllowingStateLoss()
        }
    }

    /**
     * Reacts only to REQUEST_CODE_PERMISSION, the code used by onResume's request, and only when a
     * missing-permission array is reported; any other code or a null array is ignored.
     */
    override fun onPermissionsGranted(requestCode: Int, missingPermissions: Array<String>?) {
        if (requestCode == REQUEST_CODE_PERMISSION && missingPermissions != null) {
            showPermissionDeniedDialog(true, true)
        }
    }

    /**
     * Obtained through ViewModelProvider, so it is scoped to this activity and outlives
     * configuration changes; the observers registered in onCreate turn its signals into presenter
     * calls.
     */
    var setupViewModel: SetupViewModel? = null

    /**
     * show() throws IllegalStateException once the activity's state is saved; the empty catch
     * leaves the dialog unshown instead of crashing. The other dialog callbacks below follow the
     * same pattern.
     */
    override fun showSetupPanel() {
        try {
            dismissDialog()
            OtherConnectionGuideDialog().show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Trims the pager history back to the newest entry below page, then shows page. Example:
     * history [0,1,3,4] with page 3 pops 4, finds 3, shows it and returns with [0,1,3]. With page
     * 2 it pops 4 and 3, stops at 1 and ends as [0,1,2].
     */
    override fun setSetupMode(page: Int) {
        val pager = viewPager
        val history = pager.pageHistory
        // An empty history ends the loop, and the page is then simply appended.
        while (history.size != 0) {
            val last: Int = history.last
            if (last < page) {
                break
            } else if (last == page) {
                // Back to the same page
                pager.currentItem = last
                return
            }
            history.removeLast()
        }
        // Reached when the newest remaining entry is lower than page or the history is empty.
        history.add(page)
        pager.currentItem = page
    }

    /**
     * The current dialog is dismissed outside the try. A ResultDialog then reports success with
     * the completion message, and its OK button passes succeeded=true to onContinue.
     */
    override fun hideSetupPanel() {
        dismissDialog()

        try {
            val dialog = ResultDialog()
            val args = Bundle()
            args.putBoolean("succeeded", true)
            args.putInt("messageId", R.string.msg_simple_ap_setup_complete)
            dialog.setArguments(args)
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Both branches pass the SSID under "KEY_SSID" and record the dialog in passwordDialog; only
     * the dialog class differs. Example: auth 0x400 selects EnterPasswordDialog, while 0x600 (bit
     * 0x200 also set) or 0 selects EnterRouterPasswordDialog.
     */
    override fun showSetupItem(accessPoint: ApInfo) {
        try {
            dismissDialog()

            val auth: Int = accessPoint.auth
            // Bit 0x400 set and bit 0x200 clear selects the length-limited password dialog
            if (auth and 0x400 > 0 && auth and 0x200 == 0) {
                val ssid: String? = accessPoint.ssid
                val dialog: NonCancelableDialogFragment = EnterPasswordDialog()
                val args = Bundle()
                args.putString("KEY_SSID", ssid)
                dialog.setArguments(args)
                // passwordDialog is lateinit and is assigned only here. PasswordConfirmationDialog
                // dismisses it when this method has run in the same activity instance.
                passwordDialog = dialog
                dialog.show(supportFragmentManager, "dialog")
            } else {
                val ssid: String? = accessPoint.ssid
                val dialog: NonCancelableDialogFragment = EnterRouterPasswordDialog()
                val args = Bundle()
                args.putString("KEY_SSID", ssid)
                dialog.setArguments(args)
                passwordDialog = dialog
                dialog.show(supportFragmentManager, "dialog")
            }
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * The pager handles back navigation within the wizard first. Only when goBack returns false
     * does the controller get onSummaryRequested, with the flag from the launching intent (default
     * false), before the default back handling runs.
     */
    override fun onBackPressed() {
        val isTappedForSearchPrinter: Boolean = getIntent().getBooleanExtra(
            PARAMETER_TAPPED_OK_FOR_SEARCH_PRINTER, false
        )
        val pager = viewPager
        if (!pager.goBack()) {
            presenter!!.onSummaryRequested(isTappedForSearchPrinter)
            super.onBackPressed()
        }
    }

    /**
     * The order matters: layout, pager and adapter are set up first, then the view-model
     * observers, then the controller is restored or created and attached, and finally the pager is
     * placed on the starting page.
     */
    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContentView(R.layout.activity_setup)

        val toolbar: Toolbar = findViewById<View>(R.id.toolBar) as Toolbar
        toolbar.setTitle(R.string.activity_title_setup)
        setSupportActionBar(toolbar)
        accessPointAdapter = AccessPointAdapter(this)
        viewPager = findViewById<View>(R.id.pager) as SetupViewPager
        // The adapter supplies the six SetupPageFragment pages.
        viewPager.setAdapter(SetupPagerAdapter(supportFragmentManager))
        // Every page selection goes to onSetupPhase. The listener only fires on a page change, and
        // the first such change comes from setting currentItem at the end of onCreate, after
        // presenter has been set.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                presenter!!.onSetupPhase(position)
            }
        })
        // All extras are read from a copy made by PrintIntentHelper.copyIntent, and the same copy
        // supplies the controller's constructor arguments below.
        val intent: Intent = PrintIntentHelper.copyIntent(getIntent())
        // Defaults to page 0 when the extra is absent; a saved state below overrides it.
        this.currentPage = intent.getIntExtra(PARAMETER_PAGE, 0)
        val apKey: ApKey? = intent.getParcelableExtra(PARAMETER_SETUP_TARGET)
        val ssidBeforeSetup: String? = intent.getStringExtra(PARAMETER_SSID_BEFORE_SETUP)
        val shouldCallSearchPrinterActivity: Boolean = intent.getBooleanExtra(
            PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY, false
        )
        // The null check always passes because get() returns an instance; the observers registered
        // under it are tied to this activity's lifecycle.
        setupViewModel = ViewModelProvider(this).get(SetupViewModel::class.java)
        if (setupViewModel != null) {
            // The setup dialogs post these signals on the activity's view model.
            setupViewModel!!.signal07.observe(this) {
                presenter?.onSetupRequested()
            }

            // These three observers hand each value to callback objects built with this activity
            // and an integer, and invoke them with it.
            setupViewModel!!.noRouterSelected.observe(this, Observer { AutoRomUpdateDialogCallback(this, 2)(it) })

            setupViewModel!!.signal06.observe(this, Observer { SetupDialogCallback(this, 1)(it) })

            // Retries pass DialogInterface.BUTTON_POSITIVE as the button value.
            setupViewModel!!.phonePrinterActionClicked.observe(this) {
                presenter?.onRetryRequested(DialogInterface.BUTTON_POSITIVE)
            }

            setupViewModel!!.confirmActionClicked.observe(this, Observer { SetupConfirmCallback(this, 1)(it) })

            setupViewModel!!.LoadingSStarted.observe(this) {
                presenter?.onWifiStateChecked()
            }

            setupViewModel!!.badIntensityPrinterRouterConfirmed.observe(this) {
                presenter?.onConnectSelected()
            }

            setupViewModel!!.signal32.observe(this) {
                presenter?.onRedisplayRequested()
            }
        }

        // Cleared so that presenter ends up as either the restored instance or a newly built one,
        // never a leftover.
        presenter = null
        val key: String = CLASS_NAME_KEY
        // Restore path: the saved page replaces the intent page, and the saved id is looked up in
        // the registry. If the lookup yields nothing of type SetupController, presenter stays null
        // and a new one is created below.
        if (state != null) {
            currentPage = state.getInt(PARAMETER_PAGE, 0)
            presenterId = state.getString(key)
            // presenterId!! relies on onSaveInstanceState having stored the id whenever a saved
            // state exists.
            val registered = PresenterRegistry.INSTANCE.get(presenterId!!)
            if (registered is SetupController) {
                this.presenter = registered
            }
        }
        // Creates a new controller from the intent extras, using these defaults: auto setup true,
        // setup type -1, not from printer search. apKey and ssidBeforeSetup may be null.
        if (presenter == null) {
            val page = currentPage
            val isAuto: Boolean = intent.getBooleanExtra(PARAMETER_IS_AUTO_SETUP, true)
            val setupType: Int = intent.getIntExtra(PARAMETER_SETUP_TYPE, -1)
            val registrar: PrinterRegistrar = printerRepository
            val isFromPrinterSearch: Boolean =
                intent.getBooleanExtra(PARAMETER_IS_FROM_PRINTER_SEARCH, false)
            presenter = SetupWizardPresenter(
                page,
                isAuto,
                setupType,
                apKey,
                shouldCallSearchPrinterActivity,
                ssidBeforeSetup,
                registrar,
                isFromPrinterSearch
            )
            // Prefixing the UUID with the class name keeps ids distinct; registering the
            // controller lets the next activity instance find it after recreation.
            presenterId = key + UUID.randomUUID()
            PresenterRegistry.INSTANCE.put(presenterId!!, presenter!!)
        }
        // Attach happens before state collection starts, so the controller has its view when
        // ObserveStateJob first runs.
        presenter!!.attach(this)
        // Collection runs only while the activity is at least STARTED and restarts on each start.
        // Presenter events are therefore not handled while the activity is stopped.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                ObserveStateJob(this@SetupActivity).observeState()
            }
        }

        // In multi-window mode the controller gets onReturnToAp on every creation. With the
        // before-connect flag set it also gets onDeferredStart, and then the same pager setup as
        // the normal path runs before returning.
        if (MultiWindowUtils.isMultiWindow(this)) {
            if (presenter != null) {
                presenter!!.onReturnToAp()
            }
            if (intent.getBooleanExtra("SetupActivity.PARAMETER_MULTI_WINDOW_BEFORE_CONNECT", false)) {
                presenter!!.onDeferredStart()
                val pager = viewPager
                val page = this.currentPage
                val history = pager.pageHistory
                history.addLast(page)
                pager.currentItem = page
                return
            }
        }
        // Seeds the history with the starting page, so later setSetupMode and goBack calls have a
        // base entry.
        val pager = viewPager
        val page = currentPage
        val history = pager.pageHistory
        history.addLast(page)
        pager.currentItem = page
    }

    /**
     * Detaches on every destroy. The registry entry is removed only when the activity is
     * finishing, so a recreated instance can still fetch the same controller.
     */
    override fun onDestroy() {
        presenter!!.detach()
        if (isFinishing) {
            PresenterRegistry.INSTANCE.remove(presenterId!!)
        }
        super.onDestroy()
    }

    /**
     * Calls onReturnToAp on every mode change, whether the activity enters or leaves multi-window
     * mode.
     */
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        if (presenter != null) {
            presenter!!.onReturnToAp()
        }
    }

    override fun onPause() {
        super.onPause()
        // The controller is told about every pause, including brief ones such as a dialog from
        // another app.
        presenter!!.onBackground()
    }

    override fun onResume() {
        super.onResume()
        // onStop(false) is sent on every resume, before the pending permission check below.
        presenter!!.onStop(false)
        if (!hasLocationPermission() && permissionRequestPending) {
            permissionRequestPending = false
            // The request uses REQUEST_CODE_PERMISSION, so a missing-permission result reaches
            // onPermissionsGranted and shows the denied dialog.
            requestLocationPermission(
                2,
                REQUEST_CODE_PERMISSION,
                true
            )
        }
    }

    /**
     * Stores exactly the two values onCreate's restore path reads: the registry id and
     * currentPage.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(CLASS_NAME_KEY, presenterId)
        outState.putInt(PARAMETER_PAGE, currentPage)
    }

    /**
     * Shows NoticeDialog, whose only button hands the tap to SetupPageClickListener.
     */
    override fun onSetupBack() {
        try {
            dismissDialog()
            NoticeDialog().show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Shows CancelConfirmDialog, whose only button calls onShowSetupInfo.
     */
    override fun onSetupNext() {
        try {
            dismissDialog()
            CancelConfirmDialog().show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
            e.toString()
        }
    }

    /**
     * Shows the fragment imported as SetupErrorDialogWithTitle, with a title string taken from
     * resources. Whether or not that succeeds, a toast also appears when NetworkUtils finds no
     * connected network.
     */
    override fun hideSetupError() {
        try {
            dismissDialog()
            val messageId: String = getString(R.string.setup_error_resetting_reconnect)
            val dialog: DialogFragment = SetupErrorDialogWithTitle()
            val args = Bundle()
            // Passes the already resolved string rather than a resource id.
            args.putString("key_arg_dialog_title", messageId)
            dialog.setArguments(args)
            dialog.show(supportFragmentManager, "dialog")
        } catch (ignored: IllegalStateException) {
        }

        if (!NetworkUtils.hasConnectedNetwork(this)) {
            UiUtils.showToast(applicationContext, getString(R.string.error_please_check_network_status))
        }
    }

    /**
     * Shows the error fragment with no arguments; a failed show is swallowed like the others.
     */
    override fun showSetupError() {
        try {
            dismissDialog()
            SetupErrorDialog().show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
            e.toString()
        }
    }

    /**
     * Shows SetupChoiceDialog, a settings dialog built by DialogUtils.
     */
    override fun showSetupLoading() {
        try {
            dismissDialog()
            SetupChoiceDialog().show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Shows ConfirmCancelDialog, whose buttons go to SetupActionClickListener and
     * onResultRequested.
     */
    override fun hideSetupLoading() {
        try {
            dismissDialog()
            ConfirmCancelDialog().show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Unlike setSetupMode, this appends without trimming, so the history can repeat pages or go
     * out of order. Example: [0,2] followed by setSetupProgress(1) gives [0,2,1].
     */
    override fun setSetupProgress(page: Int) {
        val pager = viewPager
        val history = pager.pageHistory
        history.addLast(page)
        pager.currentItem = page
    }

    /**
     * Uses the application context for the toast and pins it to the top of the screen with no
     * offset.
     */
    override fun showSetupStart() {
        val context = MyApplication.getAppContext()
        val toast: Toast = Toast.makeText(
            context, R.string.msg_setup_instruction_search_wireless_routers,
            Toast.LENGTH_SHORT
        )
        toast.setGravity(Gravity.TOP, 0, 0)
        toast.show()
    }

    /**
     * Writes a RESULT_CANCELED result, including every failure extra, without finishing. The
     * caller receives it whenever the activity later finishes, unless a later setResult replaces
     * it. lastResultCode travels under "pref_setup_type".
     */
    override fun showSetupSummary(
        lastResultCode: Int,
        connectedSsid: String?,
        password: String?,
        deviceId: String?,
        isAutomatic: Boolean,
        isSettingsPanelNecessary: Boolean,
        apInfoConveyed: Boolean,
        serialNumber: ByteArray?
    ) {
        val returnIntent = Intent()
        returnIntent.putExtra("pref_is_auto_setup", isAutomatic)
        returnIntent.putExtra("pref_setup_type", lastResultCode)
        // The connected-SSID extra is left out entirely when no SSID is known.
        if (connectedSsid != null) {
            returnIntent.putExtra("pref_printer_connected_ssid", connectedSsid)
        }
        returnIntent.putExtra("pref_connecttion_failed", isSettingsPanelNecessary)
        returnIntent.putExtra("pref_device_id", deviceId)
        returnIntent.putExtra("pref_printer_serial_byte_array", serialNumber)
        returnIntent.putExtra("pref_sent_ap_password", password)
        returnIntent.putExtra("pref_success_sent_apinfo_for_printer", apInfoConveyed)
        setResult(RESULT_CANCELED, returnIntent)
    }

    /**
     * The access points travel as a parcelable array. WirelessSelectDialog throws
     * IllegalStateException while building its dialog if the array is empty, so callers must pass
     * at least one.
     */
    override fun showSetupItems(accessPoints: Array<ApInfo>, showsNavigationButton: Boolean) {
        try {
            dismissDialog()
            val fragment: DialogFragment = WirelessSelectDialog()
            val bundle = Bundle()
            bundle.putParcelableArray("accessPoints", accessPoints)
            bundle.putBoolean("showsDirectSetupNavigationButton", showsNavigationButton)
            fragment.arguments = bundle
            fragment.show(supportFragmentManager, "dialog")
        } catch (ignored: IllegalStateException) {
        }
    }

    /**
     * Only closes the current dialog; the pager is left as it is.
     */
    override fun showSetupStep() {
        dismissDialog()
    }

    /**
     * Adds each key to the adapter's live list unless an equal key is already present, then
     * refreshes once. Example: items [A] and a call with (A, B, B) give [A, B], because the second
     * B finds the first already added.
     */
    override fun showSetupCommands(vararg apKeys: ApKey) {
        for (apKey in apKeys) {
            val list: MutableList<ApKey> = accessPointAdapter!!.items
            if (!list.contains(apKey)) {
                list.add(apKey)
            }
        }
        accessPointAdapter!!.notifyDataSetChanged()
    }

    /**
     * Opens the URL through a new BrowserLauncher; unlike setSetupIndex, launch exceptions are not
     * caught.
     */
    override fun showSetupMessage(url: String) {
        val launcher = BrowserLauncher(this)
        val webPage = Uri.parse(url)
        launcher.launchBrowser(webPage)
    }

    /**
     * Finishes with requestCode as the result code given to setResult. The failure details (device
     * id, serial, sent password, AP-info flag) are added only when isSettingsPanelNecessary is
     * true.
     */
    override fun showSetupDetail(
        requestCode: Int,
        resultCode: Int,
        isAutomatic: Boolean,
        connectedSsid: String?,
        isSettingsPanelNecessary: Boolean,
        deviceId: String?,
        serialNumber: ByteArray?,
        passwordSent: String?,
        apInfoConveyed: Boolean
    ) {
        val returnIntent = Intent()
        returnIntent.putExtra("pref_is_auto_setup", isAutomatic)
        returnIntent.putExtra("pref_setup_type", resultCode)
        if (connectedSsid != null) {
            returnIntent.putExtra("pref_printer_connected_ssid", connectedSsid)
        }
        if (isSettingsPanelNecessary) {
            returnIntent.putExtra("pref_connecttion_failed", true)
            returnIntent.putExtra("pref_device_id", deviceId)
            returnIntent.putExtra("pref_printer_serial_byte_array", serialNumber)
            returnIntent.putExtra("pref_sent_ap_password", passwordSent)
            returnIntent.putExtra("pref_success_sent_apinfo_for_printer", apInfoConveyed)
        }
        setResult(requestCode, returnIntent)
        finish()
    }

    /**
     * Shows ProgressDialog2 with the phase that selects its text and layout. canCancel decides
     * whether it gets a cancel button.
     */
    override fun setSetupFlag(flag: Int, canCancel: Boolean) {
        try {
            dismissDialog()
            val fragment: DialogFragment = ProgressDialog2()
            val args = Bundle()
            args.putBoolean("KEY_CANCELABLE", canCancel)
            args.putInt("KEY_PHASE", flag)
            fragment.arguments = args
            fragment.show(supportFragmentManager, "dialog")
        } catch (ignored: IllegalStateException) {
        }
    }

    /**
     * Passes the SSID to SsidNameDialog, which appends it below its prompt.
     */
    override fun showSetupName(ssidName: String) {
        try {
            dismissDialog()
            val args = Bundle()
            args.putString("KEY_SSID_NAME", ssidName)
            val dialog: DialogFragment = SsidNameDialog()
            dialog.setArguments(args)
            dialog.show(supportFragmentManager, "dialog")
        } catch (ignored: IllegalStateException) {
        }
    }

    /**
     * PasswordResultDialog shows the success message only when this value is -1; any other value
     * shows the failure message.
     */
    override fun showSetupResultCode(resultOfEnteringPassword: Int) {
        try {
            dismissDialog()
            val dialog: DialogFragment = PasswordResultDialog()
            val args = Bundle()
            args.putInt("resultOfEnteringPassword", resultOfEnteringPassword)
            dialog.setArguments(args)
            dialog.show(supportFragmentManager, "dialog")
        } catch (ignored: IllegalStateException) {
        }
    }

    /**
     * The shortest finishing path: only the auto flag, the result code and the optional SSID are
     * returned, with requestCode as the result code.
     */
    override fun showSetupOption(
        requestCode: Int,
        resultCode: Int,
        connectedSsid: String?,
        isAutomatic: Boolean
    ) {
        val returnIntent = Intent()
        returnIntent.putExtra("pref_is_auto_setup", isAutomatic)
        returnIntent.putExtra("pref_setup_type", resultCode)
        if (connectedSsid != null) {
            returnIntent.putExtra("pref_printer_connected_ssid", connectedSsid)
        }
        setResult(requestCode, returnIntent)
        finish()
    }

    /**
     * deviceType 1 selects tutorialApp9Url and any other value selects tutorialUrl. Either
     * template is filled with the OS version through String.format. IllegalStateException from the
     * launch is ignored.
     */
    override fun setSetupIndex(deviceType: Int) {
        var helpPage = Uri.parse(String.format(ServerUrls.tutorialUrl, ServerUrls.getOsVersion()))
        if (deviceType == 1) {
            helpPage = Uri.parse(String.format(ServerUrls.tutorialApp9Url, ServerUrls.getOsVersion()))
        }
        try {
            val launcher = browserLauncher
            launcher.launchBrowser(helpPage)
        } catch (ignored: IllegalStateException) {
        }
    }

    /**
     * Created during construction with this activity, before onCreate has run; setSetupIndex uses
     * it.
     */
    val browserLauncher: BrowserLauncher = BrowserLauncher(this)
    /**
     * Starts SearchPrinterActivity with a copy of this activity's launch extras plus the setup
     * outcome; this activity is not finished here. The error-case details are added only when
     * shouldShowSettingsPanel is true.
     */
    override fun showSetupResult(
        errorCode: Int,
        connectedSsid: String?,
        password: String?,
        deviceId: String?,
        autoSetup: Boolean,
        shouldShowSettingsPanel: Boolean,
        apInfoConveyed: Boolean,
        serialNumber: ByteArray?
    ) {
        val intent: Intent = PrintIntentHelper.copyIntent(getIntent())
        intent.setClass(this, SearchPrinterActivity::class.java)
        intent.putExtra("pref_triggered_by_setup_success", true)
        intent.putExtra("pref_is_auto_setup", autoSetup)
        intent.putExtra("pref_setup_type", errorCode)
        if (connectedSsid != null) {
            intent.putExtra("pref_printer_connected_ssid", connectedSsid)
        }
        if (shouldShowSettingsPanel) {
            intent.putExtra("called_on_error_case", true)
            intent.putExtra("pref_printer_serial_byte_array", serialNumber)
            intent.putExtra("pref_success_sent_apinfo_for_printer", apInfoConveyed)
            intent.putExtra("pref_sent_ap_password", password)
            intent.putExtra("pref_device_id", deviceId)
        }
        startActivity(intent)
    }

    /**
     * Steps back within the pager; when goBack returns false the activity finishes without setting
     * a result.
     */
    override fun hideSetupStep() {
        val pager = viewPager
        if (!pager.goBack()) {
            finish()
        }
    }

    /**
     * Shows SsidConfirmDialog, whose OK button calls onCancelPending.
     */
    override fun showSetupTitle(ssidName: String) {
        try {
            dismissDialog()
            val args = Bundle()
            args.putString("ssid", ssidName)
            val dialog: DialogFragment = SsidConfirmDialog()
            dialog.setArguments(args)
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
            e.toString()
        }
    }

    /**
     * Not a SetupView callback; EnterPasswordDialog's print_result button calls it. dismissDialog
     * first removes whatever holds the "dialog" tag, at that point the password entry dialog.
     * Unlike the view callbacks, it does not catch IllegalStateException from show.
     */
    fun showPasswordConfirmation(ssid: String?) {
        dismissDialog()
        val dialog: DialogFragment = PasswordConfirmationDialog()
        val args = Bundle()
        args.putString("ssid", ssid)
        dialog.setArguments(args)
        dialog.show(supportFragmentManager, "dialog")
    }

    /**
     * Opens the Wi-Fi settings screen that SettingsIntents builds from the application context.
     */
    override fun showSetupDone() {
        val intent: Intent = SettingsIntents.wifiSettingsIntent(getApplicationContext())
        startActivity(intent)
    }

    /**
     * A one-button notice; the tap is handed to SetupPageClickListener along with this fragment.
     */
    class NoticeDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog: AlertDialog = AlertDialogBuilder(activity)
                .setMessage(R.string.msg_simple_ap_setup_back_sure)
                .setPositiveButton(R.string.commonText_ok, SetupPageClickListener(this))
                .create()
            return dialog
        }
    }

    /**
     * Shows a communicating message with an animated wait image and logs a screen view. If loading
     * the animation runs out of memory, it falls back to a static image. The animation is started
     * in onStart, once the dialog is showing, rather than while it is being built.
     */
    class BleCommunicatingDialog : NonCancelableDialogFragment() {
        /**
         * Set in onCreateDialog and read in onStart; the DialogFragment lifecycle runs
         * onCreateDialog first.
         */
        lateinit var animatedView: ImageView

        @SuppressLint("InflateParams")
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            AnalyticsLogger.logScreenView("BLECommunicating")
            val inflater = requireActivity().layoutInflater
            val view: View = inflater.inflate(R.layout.dialog_communicating, null)
            animatedView = view.findViewById<View>(R.id.img_wait) as ImageView
            animatedView.visibility = View.VISIBLE
            try {
                animatedView.setBackgroundResource(R.drawable.ani)
            } catch (e: OutOfMemoryError) {
                animatedView.setBackgroundResource(0)
                animatedView.setImageResource(R.drawable.loadpic4_3)
            }

            (view.findViewById<View>(R.id.txt_item_name) as TextView).setText(R.string.msg_doing_setup_nfc)
            (view.findViewById<View>(R.id.txt_item_state) as TextView).setText(
                getString(
                    R.string.msg_communicating_dot_sec,
                    150
                )
            )
            val dialog: AlertDialog = AlertDialogBuilder(requireActivity())
                .setView(view)
                .create()

            return dialog
        }

        override fun onStart() {
            super.onStart()
            // The safe cast yields null when the out-of-memory fallback cleared the background, so
            // no animation is started.
            val anim: AnimationDrawable? = animatedView.background as? AnimationDrawable
            anim?.start()
        }
    }

    /**
     * The message does not include the SSID; the SSID from the arguments goes only to
     * onWifiConnectRequested when OK is tapped.
     */
    class ConnectionFailedDialog() : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val requireArguments = requireArguments()
            val ssid: String? = requireArguments.getString("ssid")
            val message: String =
                getString(R.string.msg_simple_ap_setup_please_connect_device)
            val dialog: AlertDialog = AlertDialogBuilder(context)
                .setTitle(null)
                .setMessage(message)
                .setPositiveButton(
                    R.string.dialog_manager_ok,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            val presenter = (activity as SetupActivity).presenter
                            presenter!!.onWifiConnectRequested(ssid)
                        }
                    })
                .create()
            return dialog
        }
    }

    /**
     * Shows the confirm text followed by labelled SSID and password values, in a custom layout
     * with three buttons. Each button sends one constant to onActionSelected: completebutton sends
     * 0, second_button sends 1 and ok_button_15a sends 2. A missing argument appears as the text
     * "null".
     */
    class WirelessInfoDialog() : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val requireArguments = requireArguments()
            val ssid: String? = requireArguments.getString("ssid")
            val password: String? = requireArguments.getString("password")
            val message: String =
                (getString(R.string.msg_confirm_ap_setup_settings) + "\n\n" + getString(
                    R.string.txt_ssid_label
                ) + "\n"
                        + ssid + "\n\n" + getString(R.string.txt_password_label) + "\n" + password)
            // When no Wi-Fi settings intent is available, second_button is hidden and the value 1
            // cannot be sent.
            val intent = SettingsIntents.wifiSettingsIntent(activity)
            val context = context

            // context!! throws if the fragment is no longer attached.
            val builder: AlertDialog.Builder = AlertDialog.Builder(
                context!!
            )
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view: View = inflater.inflate(R.layout.setup_complete, null)
            (view.findViewById<View>(R.id.completemaintxt) as TextView).text = message
            val signupButton: TextView = view.findViewById<View>(R.id.completebutton) as TextView
            signupButton.setText(R.string.check_wireless_information)
            signupButton.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val activity = activity as SetupActivity
                        val presenter = activity.presenter
                        presenter!!.onActionSelected(
                            WIRELESS_DIALOG_BUTTON_CHECK_INFO
                        )
                    }
                })
            val closeButton: TextView = view.findViewById<View>(R.id.second_button) as TextView
            if (intent != null) {
                closeButton.setText(R.string.msg_stop_setup_connection)
                closeButton.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val activity = activity as SetupActivity
                            val presenter = activity.presenter
                            presenter!!.onActionSelected(
                                WIRELESS_DIALOG_BUTTON_CANCEL
                            )
                        }
                    })
            } else {
                closeButton.visibility = View.GONE
            }
            val cancelButton: TextView = view.findViewById<View>(R.id.ok_button_15a) as TextView
            cancelButton.setText(R.string.commonText_cancel)
            cancelButton.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val activity = activity as SetupActivity
                        val presenter = activity.presenter
                        presenter!!.onActionSelected(
                            WIRELESS_DIALOG_BUTTON_GO_TO_ADD_WIRELESS_ROUTER
                        )
                    }
                })
            builder.setView(view)
            builder.setTitle(null)
            builder.setCancelable(false)
            val dialog: AlertDialog = builder.create()
            return dialog
        }
    }

    /**
     * The SSID from "KEY_SSID_NAME" is appended under the prompt. OK goes to DialogActionListener2
     * with 0, and Cancel has no listener, so it only closes the dialog.
     */
    class SsidNameDialog() : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val requireArguments = requireArguments()
            val ssidName: String? = requireArguments.getString("KEY_SSID_NAME")
            val message: String =
                (getString(R.string.msg_simple_ap_setup_please_check_ssid) + "\n\n" + ssidName)
            val dialog: AlertDialog = AlertDialogBuilder(context)
                .setMessage(message)
                .setPositiveButton(R.string.commonText_ok, DialogActionListener2(this, 0))
                .setNegativeButton(R.string.commonText_cancel, null)
                .create()
            return dialog
        }
    }

    /**
     * DialogUtils builds the dialog; its click handling goes to SetupDialogClickListener2 with
     * this fragment and 0.
     */
    class SetupChoiceDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return DialogUtils.createSettingsDialog(
                requireActivity(), SetupDialogClickListener2(
                    this, 0
                )
            )
        }
    }

    /**
     * Selects the message from the stored result, where -1 means success. The OK button calls
     * onRedisplayPasswordDialog in either case.
     */
    class PasswordResultDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val requireArguments = requireArguments()
            val isSuccessful: Int = requireArguments.getInt("resultOfEnteringPassword")
            val messageId: Int
            messageId = if (isSuccessful == -1) {
                R.string.msg_simple_ap_setup_password_reentry_success
            } else {
                R.string.msg_simple_ap_setup_password_reentry_fail
            }
            val dialog: AlertDialog = AlertDialogBuilder(activity)
                .setMessage(messageId)
                .setPositiveButton(
                    R.string.commonText_ok,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            val activity = activity as SetupActivity
                            val presenter = activity.presenter
                            presenter!!.onRedisplayPasswordDialog()
                        }
                    })
                .create()
            return dialog
        }
    }

    /**
     * Builds the dialog through DialogUtils.createIntentDialog, with no title and the data-usage
     * settings intent.
     */
    class SetupDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog: Dialog = DialogUtils.createIntentDialog(
                requireActivity(), null,
                SettingsIntents.dataUsageSettingsIntent(requireActivity())
            )
            dialog.setOnDismissListener(
                object : DialogInterface.OnDismissListener {
                    override fun onDismiss(d: DialogInterface) {
                        val presenter = (activity as SetupActivity).presenter
                        presenter!!.onRetryAfterDismiss()
                    }
                })
            return dialog
        }
    }

    /**
     * Appends the "ssid" argument to the prompt and logs a screen view. A missing argument becomes
     * "null" in the text. Yes goes to DialogButtonListener with 0, and No goes to
     * SetupCancelClickListener.
     */
    class PickUpDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            AnalyticsLogger.logScreenView("PickUpRouter")
            val dialog: AlertDialog = AlertDialogBuilder(activity)
                .setMessage(
                    getString(R.string.msg_simple_ap_setup_Please_pick_up_the_router) + "\n\n" + requireArguments().get(ARG_SSID)
                )
                .setPositiveButton(R.string.dialog_positive, DialogButtonListener(this, 0))
                .setNegativeButton(
                    R.string.dialog_negative,
                    SetupCancelClickListener(this)
                )
                .create()
            return dialog
        }
    }

    /**
     * Maps the phase to text, layout and image. Phase 1 is loading, 2 and any unknown value are
     * connecting, and 3 is shutting down with a 30 countdown subtext on the communicating layout.
     * A cancel button is added only when the arguments allow it.
     */
    class ProgressDialog2 : NonCancelableDialogFragment() {
        lateinit var animatedView: ImageView

        @SuppressLint("InflateParams")
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val requireArguments = requireArguments()
            val cancelable: Boolean = requireArguments.getBoolean("KEY_CANCELABLE")
            val mode: Int = requireArguments.getInt("KEY_PHASE")
            var text: String? = null
            var subtext: String? = null
            var pictureResId = 0
            // Every phase except 3 keeps this default background and a zero picture id.
            var backgroundId: Int = R.drawable.ani_sub
            var layoutId = R.layout.dialog_progress
            when (mode) {
                1 -> {
                    text = getString(R.string.loading)

                    subtext = null
                    pictureResId = 0
                    layoutId = R.layout.dialog_progress
                }

                2 -> {
                    text = getString(R.string.msg_connecting_printer)
                    subtext = null
                    pictureResId = 0
                    layoutId = R.layout.dialog_progress
                }

                3 -> {
                    text = getString(R.string.msg_shutting_down_dot_sec)

                    subtext = getString(R.string.msg_communicating_dot_sec, 30)
                    backgroundId = R.drawable.ani
                    pictureResId = R.drawable.loadpic4_3
                    layoutId = R.layout.dialog_communicating
                }

                else -> {
                    text = getString(R.string.msg_connecting_printer)

                    subtext = null
                    pictureResId = 0
                    layoutId = R.layout.dialog_progress
                }
            }
            val inflater = requireActivity().layoutInflater
            val view: View = inflater.inflate(layoutId, null)
            animatedView = view.findViewById<View>(R.id.img_wait) as ImageView
            // On out-of-memory the background is cleared. Phase 3 falls back to its static
            // picture; the other phases hide the image entirely.
            try {
                animatedView.setBackgroundResource(backgroundId)
            } catch (e: OutOfMemoryError) {
                animatedView.setBackgroundResource(0)
                if (pictureResId == R.drawable.loadpic4_3) {
                    animatedView.setImageResource(pictureResId)
                } else {
                    animatedView.visibility = View.GONE
                }
            }

            (view.findViewById<View>(R.id.txt_item_name) as TextView).text = text
            // Without a subtext the status line is hidden, so only the main text shows.
            if (subtext != null) {
                (view.findViewById<View>(R.id.txt_item_state) as TextView).text = subtext
            } else {
                view.findViewById<View>(R.id.txt_item_state)!!.visibility = View.GONE
            }
            val dialog: AlertDialog = AlertDialogBuilder(requireActivity())
                .setView(view)
                .create()
            // The cancel listener receives the phase, so it can tell which stage was cancelled.
            if (cancelable) {
                dialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    requireActivity().getString(R.string.commonText_cancel),
                    SetupDialogClickListener3(this, mode)
                )
            }
            return dialog
        }

        override fun onStart() {
            super.onStart()
            val anim: AnimationDrawable? = animatedView.background as? AnimationDrawable
            anim?.start()
        }
    }

    /**
     * Lists the SSIDs of the access points passed in the arguments. A tapped row's position goes
     * to onSelectIndex. The negative button reads either "direct setup" or "cancel", and its
     * listener gets the same flag.
     */
    class WirelessSelectDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // getArguments()!! throws if showSetupItems' bundle is missing.
            val arguments: Bundle = getArguments()!!
            val showsNavigationButton: Boolean = arguments.getBoolean("showsDirectSetupNavigationButton")
            // Each parcelable is cast to ApInfo; an element of another type throws
            // ClassCastException.
            val accessPoints: Array<ApInfo>? =
                arguments.getParcelableArray("accessPoints")?.map { it as ApInfo }?.toTypedArray()
            // A null or empty array is rejected before any view is built.
            if (accessPoints == null || accessPoints.isEmpty()) {
                throw IllegalStateException("the list of access point should not be null.")
            }
            val items: ArrayList<String?> = ArrayList()
            for (accessPoint in accessPoints) {
                val ssid: String? = accessPoint.ssid
                items.add(ssid)
            }
            val activity = requireActivity()
            val inflater: LayoutInflater = activity.layoutInflater
            val view: View = inflater.inflate(R.layout.dialog_select_routers, null)
            (view.findViewById<View>(R.id.dlt_title) as TextView).setText(R.string.router_label)
            (view.findViewById<View>(R.id.dialog_message) as TextView).setText(R.string.msg_auto_config_select_router)
            (view.findViewById<View>(R.id.img_batch_setup) as ImageView).setImageResource(R.drawable.h_11010)
            val listView: ListView = view.findViewById<View>(R.id.lst_routers) as ListView
            // The list is single-choice with over-scroll disabled and a custom selector.
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER)
            listView.setSelector(R.drawable.list_selector)
            val listAdapter = AccessPointsAdapter(accessPoints)
            listView.setAdapter(listAdapter)
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE)
            listView.setOnItemClickListener(
                object : AdapterView.OnItemClickListener {
                    override fun onItemClick(adapterView: AdapterView<*>?, view: View, i: Int, l: Long) {
                        val activity = getActivity() as SetupActivity
                        val presenter = activity.presenter
                        presenter!!.onSelectIndex(i)
                    }
                })
            val cancelText: String
            cancelText = if (showsNavigationButton) {
                getString(R.string.navigation_label_direct_setup)
            } else {
                getString(R.string.commonText_cancel)
            }
            AnalyticsLogger.logScreenView("SelectWirelessRouter")
            val dialog: AlertDialog =
                AlertDialogBuilder(context).setView(view)
                    .setNegativeButton(cancelText, DirectSetupClickListener(this, showsNavigationButton))
                    .create()
            return dialog
        }
    }

    /**
     * Shows the SSID in a Wi-Fi confirmation layout. The settings shortcut appears only when
     * isSettingsPanelAvailable(1, …) is true, and it opens Wi-Fi settings through showSetupDone.
     * The dialog's OK button calls onRedisplayRequested.
     */
    class PasswordConfirmationDialog() : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val bind: ConfirmWifiBinding = ConfirmWifiBinding.inflate(layoutInflater)
            val requireArguments = requireArguments()
            // The local named password actually holds the "ssid" argument plus a newline; a
            // missing argument shows "null".
            val password = requireArguments.getString("ssid") + "\n"
            bind.ssid.setText(password)
            val powerIntent = SettingsIntents.isSettingsPanelAvailable(1, requireActivity())
            val helpLink = bind.confirmWifiSettingsButton
            if (powerIntent) {
                helpLink.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val activity = requireActivity() as SetupActivity
                            activity.showSetupDone()
                        }
                    })
            } else {
                helpLink.visibility = View.GONE
            }
            // The layout's router button asks for the router password procedure, while the
            // dialog's own positive button below returns to the password entry.
            val listener = View.OnClickListener {
                val activity = requireActivity() as SetupActivity
                val presenter = activity.presenter
                presenter?.onRefreshEvent()
            }
            val okButton = bind.confirmWifiRouterButton
            okButton.setOnClickListener(listener)
            val listener1 = View.OnClickListener {
                // Closes this dialog and then the password entry dialog before asking for help.
                // The password entry dialog is dismissed only when showSetupItem has set it.
                dismiss()
                val activity = requireActivity() as SetupActivity
                if (activity.hasPasswordDialog()) {
                    val password = activity.passwordDialog
                    password.dismiss()
                }
                val activity1 = requireActivity() as SetupActivity
                val presenter = activity1.presenter
                presenter!!.onHelpOptions()
            }
            val cancelButton = bind.tryOtherConnectionButton
            cancelButton.setOnClickListener(listener1)
            AnalyticsLogger.logScreenView("PasswordConfirmationProcedure")
            val dialog = AlertDialogBuilder(activity)
                .setView(bind.root)
                .setPositiveButton(
                    R.string.commonText_ok,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            val activity = requireActivity() as SetupActivity
                            val presenter = activity.presenter
                            presenter!!.onRedisplayRequested()
                        }
                    })
                .create()
            return dialog
        }
    }

    /**
     * CLASS_NAME_KEY serves as both the saved-state key for presenterId and the prefix of every
     * registry id. REQUEST_CODE_PERMISSION links onResume's request to onPermissionsGranted.
     */
    companion object {
        private const val ARG_SSID = "ssid"
        private const val KEY_SSID = "KEY_SSID"

        @JvmField
        val CLASS_NAME_KEY: String = SetupActivity::class.java.canonicalName
        const val PARAMETER_IS_AUTO_SETUP: String = "SetupActivity.PARAMETER_IS_AUTO_SETUP"
        const val PARAMETER_IS_FROM_PRINTER_SEARCH: String = "SetupActivity.PARAMETER_IS_FROM_PRINTER_SEARCH"
        const val PARAMETER_PAGE: String = "SetupActivity.PARAMETER_PAGE"
        const val PARAMETER_SETUP_TARGET: String = "SetupActivity.PARAMETER_SETUP_TARGET"
        const val PARAMETER_SETUP_TYPE: String = "SetupActivity.PARAMETER_SETUP_TYPE"
        const val PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY: String =
            "SetupActivity.PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY"
        const val PARAMETER_SSID_BEFORE_SETUP: String = "SetupActivity.PARAMETER_SSID_BEFORE_SETUP"
        const val PARAMETER_TAPPED_OK_FOR_SEARCH_PRINTER: String =
            "SetupActivity.PARAMETER_TAPPED_OK_FOR_SEARCH_PRINTER"
        const val REQUEST_CODE_PERMISSION: Int = 5500

        /**
         * These three values are what WirelessInfoDialog's buttons pass to onActionSelected.
         */
        private const val WIRELESS_DIALOG_BUTTON_CANCEL = 1
        private const val WIRELESS_DIALOG_BUTTON_CHECK_INFO = 0
        private const val WIRELESS_DIALOG_BUTTON_GO_TO_ADD_WIRELESS_ROUTER = 2
    }

    /**
     * Shows a guide layout with Yes and No, which call onOtherMethodYes and onOtherMethodNo; it
     * also logs a screen view. The layout's root must be a LinearLayout, or the cast below throws.
     */
    class OtherConnectionGuideDialog() : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog: AlertDialog

            var layout: LinearLayout?
            val inflater: LayoutInflater = layoutInflater
            val view: View? = inflater.inflate(R.layout.dialog_other_connection_guide, null, false)
            // Throws NullPointerException naming "rootView" if inflation returns null.
            if (view == null) {
                throw NullPointerException("rootView")
            }

            layout = view as LinearLayout

            AnalyticsLogger.logScreenView("OtherConnectionMethodGuide")
            dialog =
                AlertDialogBuilder(activity).setView(layout)
                    .setPositiveButton(
                        R.string.dialog_positive,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                val activity = requireActivity() as SetupActivity
                                val presenter = activity.presenter
                                presenter!!.onOtherMethodYes()
                            }
                        })
                    .setNegativeButton(
                        R.string.dialog_negative,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                val activity = requireActivity() as SetupActivity
                                val presenter = activity.presenter
                                presenter!!.onOtherMethodNo()
                            }
                        })
                    .create()
            return dialog
        }
    }

    /**
     * The SSID is inserted into the prompt with String.format. OK calls onCancelPending.
     */
    class SsidConfirmDialog() : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val requireArguments = requireArguments()
            val ssid: String? = requireArguments.getString("ssid")
            val dialog: AlertDialog = AlertDialogBuilder(activity).setMessage(
                String.format(
                    getString(R.string.msg_simple_ap_setup_please_connect),
                    ssid
                )
            )
                .setPositiveButton(
                    R.string.dialog_manager_ok,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            val activity = activity as SetupActivity
                            val presenter = activity.presenter
                            presenter!!.onCancelPending()
                        }
                    })
                .create()
            return dialog
        }
    }

    /**
     * Yes goes to SetupActionClickListener with 0. No passes the button value
     * DialogInterface.BUTTON_NEGATIVE (-2) to onResultRequested.
     */
    class ConfirmCancelDialog() : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog: AlertDialog = AlertDialogBuilder(activity)
                .setMessage(R.string.msg_simple_ap_setup_close_settings_sure)
                .setPositiveButton(
                    R.string.dialog_positive, SetupActionClickListener(
                        this, 0
                    )
                )
                .setNegativeButton(R.string.dialog_negative, DialogInterface.OnClickListener { _, which -> (activity as SetupActivity).presenter!!.onResultRequested(which) })
                .create()
            return dialog
        }
    }

    /**
     * Shows the message with the labelled SSID. Yes reports -1 with that SSID to
     * onWifiConnectResult; No reports -2 with an empty string.
     */
    class ConfirmSsidDialog() : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)
            val dialog: AlertDialog
            requireArguments()
            val f = requireArguments()
            val connectedSsid: String? = f.getString("ssid")
            val message: String = getString(R.string.setup_activity_message) + "\n\n" + getString(
                R.string.txt_ssid_label
            ) + "\n" + connectedSsid
            dialog =
                AlertDialogBuilder(activity).setMessage(message)
                    .setPositiveButton(
                        R.string.dialog_positive,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                val activity = requireActivity() as SetupActivity
                                val presenter = activity.presenter
                                presenter!!.onWifiConnectResult(
                                    PREF_NO_ROM_INSTALLATION_COMMANDS,
                                    connectedSsid
                                )
                            }
                        })
                    .setNegativeButton(
                        R.string.dialog_negative,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                                val activity = requireActivity() as SetupActivity
                                val presenter = activity.presenter
                                presenter!!.onWifiConnectResult(
                                    PREF_NO_NUMBER_OF_ROM_INSTALLATION_COMMANDS_FAILED,
                                    ""
                                )
                            }
                        })
                    .create()
            return dialog
        }

        companion object {
            private const val PREF_NO_NUMBER_OF_ROM_INSTALLATION_COMMANDS_FAILED = -2
            private const val PREF_NO_ROM_INSTALLATION_COMMANDS = -1
        }
    }

    /**
     * Always six pages, indexes 0 to 5, each a new SetupPageFragment carrying its index under
     * "page". FragmentPagerAdapter calls getItem only when the manager has no fragment for that
     * position.
     */
    class SetupPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(
        fm
    ) {
        override fun getCount(): Int {
            return 6
        }

        override fun getItem(position: Int): Fragment {
            val fragment: Fragment = SetupPageFragment()
            val args = Bundle()
            args.putInt("page", position)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Has only a positive button, which calls onShowSetupInfo.
     */
    class CancelConfirmDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val message: String = getString(R.string.msg_cancel_setup_connection)
            val dialog: AlertDialog = AlertDialogBuilder(activity)
                .setMessage(message)
                .setPositiveButton(
                    R.string.msg_stop_setup_connection,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            val presenter = (activity as SetupActivity).presenter
                            presenter!!.onShowSetupInfo()
                        }
                    })
                .create()
            return dialog
        }
    }

    /**
     * Password entry for the first auth case in showSetupItem. Input is capped at 127 characters.
     * Refresh calls onRefreshEvent, and help calls onHelpOptions. OK sends -1 with the typed text,
     * and Cancel sends -2 with null.
     */
    class EnterPasswordDialog() : NonCancelableDialogFragment() {
        private class DialogShowListener(
            private val dialog: AlertDialog,
            private val passwordField: EditText
        ) : DialogInterface.OnShowListener {
            override fun onShow(arg0: DialogInterface?) {
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val inflater: LayoutInflater = requireActivity().layoutInflater
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            val view: View = inflater.inflate(R.layout.dialog_wpa_key_entry, null)
            val passwordField: EditText = view.findViewById(R.id.label_field)!!
            val requireArguments = requireArguments()
            val ssid: String? = requireArguments.getString(KEY_SSID)

            val message: String =
                requireContext().getString(R.string.msg_simple_ap_setup_enter_router_psw) + "\n\n" + ssid
            val ssidView: TextView = view.findViewById<View>(R.id.dialog_message) as TextView
            ssidView.setText(message)

            view.findViewById<View>(R.id.refresh)!!.setOnClickListener(
                View.OnClickListener { (requireActivity() as SetupActivity).presenter!!.onRefreshEvent() }
            )
            // On API 28 and lower the print_result control is hidden. Above that, it opens
            // PasswordConfirmationDialog for this SSID.
            if (Build.VERSION.SDK_INT <= 28)
            {
                view.findViewById<View>(R.id.print_result)!!.visibility = View.GONE
            }
            else
            {
                view.findViewById<View>(R.id.print_result)!!.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val activity = requireActivity() as SetupActivity
                            activity.showPasswordConfirmation(ssid)
                        }
                    })
            }
            // The length filter rejects input beyond 127 characters; EnterRouterPasswordDialog
            // sets no such cap.
            val il = InputFilter.LengthFilter(127)
            val filterArray: Array<InputFilter?> = arrayOfNulls<InputFilter>(1)
            filterArray[0] = il
            passwordField.filters = filterArray
            view.findViewById<View>(R.id.help_link)!!.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val activity = requireActivity() as SetupActivity
                        val presenter = activity.presenter
                        presenter!!.onHelpOptions()
                    }
                })
            AnalyticsLogger.logScreenView("EnterRouterPassword")
            // On devices with the ARC feature, focus moving down stays on the password field
            // itself.
            val arcCheckOn: Boolean = DeviceUtils.hasArcFeature(MyApplication.getAppContext())
            if (arcCheckOn) {
                passwordField.nextFocusDownId = R.id.label_field
            }
            val dialog: AlertDialog =
                AlertDialogBuilder(activity).setView(view)
                    .setPositiveButton(
                        R.string.commonText_ok,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                val activity = requireActivity() as SetupActivity
                                val presenter = activity.presenter
                                // passwordField is captured from this dialog's view, so the text
                                // sent is whatever it holds when OK is tapped.
                                presenter!!.onPasswordEntered(
                                    PASSWORD_BUTTON_POSITIVE,
                                    passwordField.text.toString(),
                                    true
                                )
                            }
                        })
                    .setNegativeButton(
                        R.string.commonText_cancel,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                val activity = requireActivity() as SetupActivity
                                val presenter = activity.presenter
                                presenter!!.onPasswordEntered(
                                    PASSWORD_BUTTON_NEGATIVE,
                                    null,
                                    false
                                )
                            }
                        })
                    .create()
            dialog.setOnShowListener(DialogShowListener(dialog, passwordField))
            return dialog
        }

        companion object {
            private const val PASSWORD_BUTTON_POSITIVE = -1
            private const val PASSWORD_BUTTON_NEGATIVE = -2
        }
    }

    /**
     * Shows the message id from the arguments; OK passes the stored succeeded flag to onContinue.
     * A missing flag reads as false.
     */
    class ResultDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val requireArguments = requireArguments()
            val succeeded: Boolean = requireArguments.getBoolean("succeeded")
            val messageId: Int = requireArguments.getInt("messageId")
            val dialog: AlertDialog =
                AlertDialogBuilder(activity)
                    .setMessage(messageId)
                    .setPositiveButton(
                        R.string.commonText_ok,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                val activity = activity as SetupActivity?
                                val presenter = activity!!.presenter
                                presenter!!.onContinue(succeeded)
                            }
                        }).create()
            return dialog
        }
    }

    /**
     * The dialog is created before its layout is attached, so each click proxy can be given both
     * its listener and the dialog. The two layout rows wrap SetupActionClickListener2 and
     * SetupClickListener2, and Cancel uses CancelAnyClickListener.
     */
    class ConnectionTypeDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val activity = activity
            val dlgAp4 = SetupActionClickListener2(this, 0)
            val dlgBle5 = SetupClickListener2(this, 0)
            val inflater: LayoutInflater = (activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater
            val dialog: AlertDialog =
                AlertDialogBuilder(activity)
                    .setNegativeButton(R.string.commonText_cancel, CancelAnyClickListener())
                    .create()
            val dialogLayout: View = inflater.inflate(R.layout.dialog_connect, null)
            AnalyticsLogger.logScreenView("SelectConnectionType")
            val networkLayout: LinearLayout =
                dialogLayout.findViewById<View>(R.id.dialog_connect_other_connection) as LinearLayout
            networkLayout.setOnClickListener(ProxyClickListener(dlgAp4, dialog))
            val bleLayout: LinearLayout =
                dialogLayout.findViewById<View>(R.id.dialog_connect_printer) as LinearLayout
            bleLayout.setOnClickListener(ProxyClickAltListener(dlgBle5, dialog))
            // The custom view is set with zero spacing on every side.
            dialog.setView(dialogLayout, 0, 0, 0, 0)
            return dialog
        }
    }

    /**
     * One wizard page whose layout and listeners are chosen by its index. A missing "page"
     * argument yields -1, which reaches the IllegalStateException in onCreateView.
     */
    class SetupPageFragment : Fragment() {
        var pageIndex: Int = 0
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val bundle = requireArguments()
            pageIndex = bundle.getInt("page", -1)
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: Bundle?
        ): View {
            if (pageIndex == 0) {
                val view: View = inflater.inflate(R.layout.page_setup_start, container, false)
                view.findViewById<View>(R.id.confirmbutton)!!
                    .setOnClickListener(SetupFragmentClickListener(this))
                view.findViewById<View>(R.id.cancelbutton)!!
                    .setOnClickListener(SetupDialogClickListener(this))
                return view
            } else if (pageIndex == 1) {
                val view: View =
                    inflater.inflate(R.layout.page_setup_wireless_guide, container, false)
                view.findViewById<View>(R.id.start)!!
                    .setOnClickListener(SetupDisableClickListener(this))
                view.findViewById<View>(R.id.start_next_connect_screen)!!
                    .setOnClickListener(SetupEnableClickListener(this))
                return view
            } else if (pageIndex == 2) {
                val view: View = inflater.inflate(R.layout.page_setup_ssid_confirm, container, false)
                // The page's root view is made focusable and given focus, because a view's key
                // listener receives key events only while it has focus. The checkbox listener is
                // built around the start view.
                val confirmSettings: CheckBox = view.findViewById<View>(R.id.switch3) as CheckBox

                view.isFocusableInTouchMode = true
                view.requestFocus()

                val keyListener: CheckBoxBackKeyListener = CheckBoxBackKeyListener(confirmSettings)
                view.setOnKeyListener(keyListener)

                val start: View = view.findViewById(R.id.start)!!
                start.setOnClickListener(SetupNextClickListener(this))
                val checkListener: EnableViewListener = EnableViewListener(start)
                confirmSettings.setOnCheckedChangeListener(checkListener)
                return view
            } else if (pageIndex == 3) {
                val view: View =
                    inflater.inflate(
                        R.layout.page_setup_connection_type_selection, container,
                        false
                    )
                // setup_connect_by_app_new and start each get their own listener, and the checkbox
                // listener is built around start.
                view.findViewById<View>(R.id.setup_connect_by_app_new)!!.setOnClickListener(SetupPrimaryClickListener(this))
                val next: View = view.findViewById(R.id.start)!!
                next.setOnClickListener(SetupSecondaryClickListener(this))
                val confirmSettings: CheckBox =
                    view.findViewById<View>(R.id.switch3) as CheckBox
                confirmSettings.setOnCheckedChangeListener(
                    ViewEnabledOnCheckListener(
                        next
                    )
                )

                view.isFocusableInTouchMode = true
                view.requestFocus()

                val backKeyListener: CheckBoxBackKeyListener2 = CheckBoxBackKeyListener2(confirmSettings)
                view.setOnKeyListener(backKeyListener)

                return view
            } else if (pageIndex == 4) {
                val view: View =
                    inflater.inflate(R.layout.page_setup_guide, container, false)
                // Bind the required child views; the first missing one is reported by its resource name
                var missingId = R.id.router_list
                // Each lookup sets missingId before its check, so the exception names the first
                // absent view. Example: if every view up to refresh exists but refresh does not,
                // missingId is R.id.refresh and the message names that resource.
                val routerList: ListView? = ViewBindings.findChildViewById(view, R.id.router_list)
                if (routerList != null) {
                    missingId = R.id.setup_activity_on_create_view
                    if (ViewBindings.findChildViewById<TextView>(view, R.id.setup_activity_on_create_view) != null) {
                        missingId = R.id.cancel_button_604
                        val cancelButton: TextView? = ViewBindings.findChildViewById(view, R.id.cancel_button_604)
                        if (cancelButton != null) {
                            missingId = R.id.setup_activity_on_create_view_605
                            if (ViewBindings.findChildViewById<TextView>(view, R.id.setup_activity_on_create_view_605) != null) {
                                missingId = R.id.refresh
                                val refresh: LinearLayout? = ViewBindings.findChildViewById(view, R.id.refresh)
                                if (refresh != null) {
                                    missingId = R.id.description
                                    val description: TextView? = ViewBindings.findChildViewById(view, R.id.description)
                                    if (description != null) {
                                        val root = view as LinearLayout
                                        // The description text is formatted with 3 as its
                                        // argument.
                                        description.text = getString(R.string.setup_activity_description, 3)
                                        refresh.setOnClickListener(SetupClickListener(this, 0))
                                        routerList.overScrollMode = View.OVER_SCROLL_NEVER
                                        // The list shows the activity's shared accessPointAdapter,
                                        // so keys added by showSetupCommands appear here. The
                                        // activity cast with !! throws if the fragment is
                                        // detached.
                                        val adapter: AccessPointAdapter? = (activity as SetupActivity?)!!.accessPointAdapter
                                        routerList.adapter = adapter
                                        routerList.choiceMode = ListView.CHOICE_MODE_SINGLE
                                        routerList.onItemClickListener = SetupItemClickListener(this)
                                        // This fully qualified SetupClickListener is the
                                        // same-package class, not the app.ui.handlers one used for
                                        // refresh above.
                                        cancelButton.setOnClickListener(jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupClickListener(this))
                                        return root
                                    }
                                }
                            }
                        }
                    }
                }
                val resourceName = view.resources.getResourceName(missingId)
                throw NullPointerException("Missing required view with ID: " + resourceName)
            } else if (pageIndex == 5) {
                val view: View =
                    inflater.inflate(R.layout.page_setup_complete, container, false)
                return view
            } else {
                // Any index outside 0 to 5 throws; SetupPagerAdapter only produces 0 to 5.
                throw IllegalStateException()
            }
        }
    }

    /**
     * Password entry for every auth case other than the first in showSetupItem; it uses the same
     * layout as EnterPasswordDialog. Refresh and print_result go to FragmentClickListener and
     * SetupPrinterClickListener, and no length cap is set. OK sends -1 with the typed text, and
     * Cancel sends -2 with null.
     */
    class EnterRouterPasswordDialog() : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val inflater: LayoutInflater = requireActivity().layoutInflater
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            val dialogView: View = inflater.inflate(R.layout.dialog_wpa_key_entry, null)
            val passwordField: EditText = dialogView.findViewById(R.id.label_field)!!
            val requireArguments = requireArguments()
            val ssid: String? = requireArguments.getString(KEY_SSID)
            val message: String =
                requireContext().getString(R.string.msg_simple_ap_setup_enter_router_psw) + "\n\n" + ssid
            val ssid_password_label: TextView = dialogView.findViewById<View>(R.id.dialog_message) as TextView
            ssid_password_label.setText(message)

            dialogView.findViewById<View>(R.id.refresh)!!.setOnClickListener(
                FragmentClickListener(this, 0)
            )
            // As in EnterPasswordDialog, print_result is hidden on API 28 and lower. Here it
            // carries the SSID to SetupPrinterClickListener.
            if (Build.VERSION.SDK_INT <= 28)
            {
                dialogView.findViewById<View>(R.id.print_result)!!.visibility = View.GONE
            }
            else
            {
                dialogView.findViewById<View>(R.id.print_result)!!.setOnClickListener(
                    SetupPrinterClickListener(this, ssid)
                )
            }
            dialogView.findViewById<View>(R.id.help_link)!!.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val activity = requireActivity() as SetupActivity
                        val presenter = activity.presenter
                        presenter!!.onHelpOptions()
                    }
                })
            AnalyticsLogger.logScreenView("EnterRouterPassword")
            val arcCheckOn: Boolean = DeviceUtils.hasArcFeature(MyApplication.getAppContext())
            if (arcCheckOn) {
                passwordField.nextFocusDownId = R.id.label_field
            }
            val dialog: AlertDialog =
                AlertDialogBuilder(activity)
                    .setView(dialogView)
                    .setPositiveButton(
                        R.string.commonText_ok,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                val activity = activity as SetupActivity
                                val presenter = activity.presenter
                                presenter!!.onPasswordEntered(
                                    PASSWORD_NAVIGATION_BUTTON_NONE,
                                    passwordField.text.toString(),
                                    true
                                )
                            }
                        })
                    .setNegativeButton(
                        R.string.commonText_cancel,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                                val activity = activity as SetupActivity
                                val presenter = activity.presenter
                                presenter!!.onPasswordEntered(
                                    PASSWORD_NAVIGATION_BUTTON_DIRECT_SETUP,
                                    null,
                                    false
                                )
                            }
                        }).create()
            return dialog
        }

        /**
         * These values equal EnterPasswordDialog's -1 and -2 under different names, so the
         * controller receives the same codes from either dialog.
         */
        companion object {
            private const val PASSWORD_NAVIGATION_BUTTON_DIRECT_SETUP = -2
            private const val PASSWORD_NAVIGATION_BUTTON_NONE = -1
        }
    }
}
