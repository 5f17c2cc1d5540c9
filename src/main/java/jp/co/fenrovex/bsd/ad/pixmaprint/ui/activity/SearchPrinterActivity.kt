/*
 * Runs the screen that searches for printers and lets the user pick one or set one up. It acts as
 * the view half of a presenter pair: it builds or recovers a SearchPrinterPresenter, attaches
 * itself, and then only renders what the presenter asks for through the SearchPrinterView
 * overrides. Detected printers flow from addDetectedPrinter into PrinterListAdapter. Taps on rows,
 * buttons and dialog choices flow back as presenter calls, often carrying small integer choice
 * codes. Most modal dialogs are shown under the shared fragment tag "dialog", so
 * dismissDialogIfShown closes whichever one is up before the next is shown. The presenter lives in
 * PresenterRegistry under a per-instance key kept in the saved state, and that entry is removed
 * only when the activity really finishes.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import java.util.UUID
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupTarget
import callbacks.AdditionalUpdateCallback
import callbacks.ViewModelObserver
import dialogs.DialogFactory
import dialogs.MessageDialogs
import dialogs.SetupViewModel
import app.printer.select2.BaseDialogFragment
import alerts.AdditionalUpdateDialog
import alerts.AlertDialogFactory
import listeners.DialogListenerBase
import updater.AdditionalUpdater
import n7.DialogShower
import analytics.AnalyticsTracker
import intents.IntentHelper
import printers.Printer
import operations.DeviceOperation
import params.MiscParams
import statistics.TrackingHelper
import app.dialog.AlertDialogBuilder
import builders.ProgressDialogBuilder
import confirm.ChangePrinterCallback
import tasks.SearchRestartTask
import tracking.AnalyticsEvent
import tracking.ScreenTracker
import contracts.SearchPrinterPresenter
import contracts.SearchPrinterView
import devices.DeviceFeatures
import common.ActivityLaunchHelper
import common.PresenterRegistry
import presenters.DefaultSearchPrinterPresenter
import services.PrinterSetupTask
import services.ServiceLauncher
import logging.EventLoggerBuilder
import network.NetworkDevice

/**
 * Each SearchPrinterView override is a command from the presenter. List and SSID updates are
 * wrapped in runOnUiThread, so those two may be called from any thread.
 */
class SearchPrinterActivity : BaseActivity(), SearchPrinterView {
    /**
     * Assigned in onCreate before attach. Every dialog button and view listener reaches the
     * presenter through this field, so it must be set before any of them can fire.
     */
    lateinit var presenter: SearchPrinterPresenter
    /**
     * Built as the class name followed by a random UUID, so two live instances never share a
     * registry slot. It is written to the saved state and read back on recreation.
     */
    var presenterKey: String? = null
    /**
     * When true, the back key shows the network setup failure message instead of leaving, and the
     * same flag is passed to onManualSetupClicked.
     */
    var isErrorCase = false

    /**
     * Created in initViews. addDetectedPrinter writes to it, so initViews must run first or the
     * lateinit access throws.
     */
    lateinit var printerListAdapter: PrinterListAdapter
    /**
     * Also bound in initViews and used only by updateConnectedSsid, so the same ordering rule
     * applies.
     */
    lateinit var ssidText: TextView

    /**
     * Makes the setup guide appear once, on the first detected printer. initViews resets it so a
     * rebuilt list can show the guide again.
     */
    var guideShown = false

    /**
     * Scoped to this activity by ViewModelProvider, so the same instance survives configuration
     * changes.
     */
    lateinit var viewModel: SetupViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search_printer)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.n106_3_regist_printer)
        setSupportActionBar(toolbar)

        // Until finishWithResult runs, the caller receives RESULT_CANCELED, including when the
        // user simply backs out.
        setResult(INITIAL_RESULT_CODE)

        val activityIntent = intent
        // A missing extra, or one of another parcelable type, falls back to a default MiscParams,
        // so showGuide always has a value.
        val misc = activityIntent.getParcelableExtra<Parcelable>("params.MISC")
        val showGuide = (if (misc is MiscParams) misc else MiscParams()).showGuide

        // These extras describe a setup that just finished. When the screen is opened normally
        // they default to false, -1, false and null.
        val shouldSearchAfterSetup = activityIntent.getBooleanExtra("pref_triggered_by_setup_success", false)
        val setupType = activityIntent.getIntExtra("pref_setup_type", -1)
        val isAutoSetup = activityIntent.getBooleanExtra("pref_is_auto_setup", false)
        val connectedSsid = activityIntent.getStringExtra("pref_printer_connected_ssid")
        this.isErrorCase = activityIntent.getBooleanExtra("called_on_error_case", false)

        viewModel = ViewModelProvider(this).get(SetupViewModel::class.java)
        // Both LiveData streams feed a ViewModelObserver, told apart by the second argument.
        // Because the activity is the lifecycle owner, observation ends on its own when the
        // activity is destroyed.
        viewModel.connectionState.observe(this, ViewModelObserver(this, 0))
        viewModel.progressState.observe(this, ViewModelObserver(this, 1))

        val context = application
        val eventLogger = EventLoggerBuilder(context).build()

        // A fresh start always builds a new presenter. A recreation first tries to reuse the one
        // registered under the saved key, so any search state it holds carries over.
        if (savedInstanceState == null) {
            presenter = DefaultSearchPrinterPresenter(
                showGuide, shouldSearchAfterSetup, setupType, isAutoSetup,
                connectedSsid, eventLogger, sharedState
            )

            // The presenter is kept under a unique key so it survives recreation of the activity
            this.presenterKey = StringBuilder(SearchPrinterActivity::class.java.name)
                .append(UUID.randomUUID())
                .toString()

            // The registry entry outlives this activity instance and is removed only in onDestroy
            // when finishing.
            PresenterRegistry.shared.presenters.put(presenterKey, presenter)
        } else {
            // This can be null if the saved bundle lacks the entry. The lookup below then finds
            // nothing and a new presenter is built.
            this.presenterKey = savedInstanceState.getString(SearchPrinterActivity::class.java.name)

            // If nothing is found under the key, or the stored object is not a
            // SearchPrinterPresenter, a new presenter is built from the same intent extras as on a
            // fresh start.
            val presenter = PresenterRegistry.shared.find(presenterKey)
            this.presenter = if (presenter is SearchPrinterPresenter) presenter else
                DefaultSearchPrinterPresenter(
                    showGuide,
                    shouldSearchAfterSetup,
                    setupType,isAutoSetup,
                    connectedSsid,
                    eventLogger,
                    sharedState
                )
            // A rebuilt presenter is registered under the saved key for the next recreation.
            PresenterRegistry.shared.presenters.put(presenterKey, this.presenter)
        }
        // attach runs only after the presenter is assigned and registered, so any view callback it
        // triggers can already reach the presenter field.
        presenter.attach(this)

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Asks for a 32-bit RGBA surface for this window once it is attached.
        window.setFormat(PixelFormat.RGBA_8888)
    }

    override fun onBackPressed() {
        // In the error case the back key never leaves the screen. It shows the failure message
        // under the "dialog_web_gs_navigate" tag, which dismissDialogIfShown does not touch.
        if (!isErrorCase) {
            super.onBackPressed()
        } else {
            MessageDialogs.create(R.string.n195_5_isetup_network_setup_failure)
                .show(supportFragmentManager, "dialog_web_gs_navigate")
        }
    }

    /**
     * A spinner shown while printer information is fetched. Each time it is created it logs the
     * "GetPrinterInformation" screen to both trackers. Cancel forwards to presenter.cancel through
     * the host activity cast.
     */
    class PrinterInfoProgressDialog : BaseDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog: ProgressDialog = ProgressDialogBuilder(activity)
            ScreenTracker.trackScreen("GetPrinterInformation")
            AnalyticsTracker.startScreen("GetPrinterInformation")
            dialog.setMessage(getString(R.string.n11_8_get_printer_information))
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            dialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.n6_3_cancel),
                DialogInterface.OnClickListener { di, which ->
                    val activity = this@PrinterInfoProgressDialog.activity as SearchPrinterActivity
                    activity.presenter.cancel()
                })
            return dialog
        }

    }

    /**
     * Appends one row. The display name and the icon go into two parallel lists at the same index,
     * so both must be added together or getView would read mismatched entries. Example: name "A"
     * with subtext "B" becomes "A (B)", while a null subtext leaves "A".
     */
    override fun addDetectedPrinter(printer: Printer,printerType: Int, name: String, subtext: String?) {
        runOnUiThread {
            // Only the first detection after initViews reveals the setup guide. Later calls skip
            // the findViewById.
            if (!guideShown) {
                guideShown = true
                findViewById<View>(R.id.guide_setup_printer).setVisibility(View.VISIBLE)
            }

            val iconId: Int

            // Types 1 and 2 map straight to fixed icons. Type 3 must be a NetworkDevice, because
            // the cast throws otherwise, and it picks the mfp image when the function type string
            // equals "0" and the sfp image otherwise. Any other type gets the generic icon.
            when (printerType) {
                1 -> iconId = R.drawable.id1001_07_1
                2 -> iconId = R.drawable.id1001_08_1

                 3 ->{
                     val model = printer as NetworkDevice
                     val isMfp = "0" == (model).deviceInfo.getFunctionType()
                     if (isMfp) {
                         iconId = R.drawable.vid1001_09_1_mfp
                     } else {
                         iconId = R.drawable.vid1001_09_1_sfp
                     }
                 }
                 else ->iconId = R.drawable.vid1001_09_1_other
            }

            val realName: String
            if (subtext != null) {
                realName = StringBuilder().append(name).append(" (").append(subtext).append(")").toString()
            } else {
                realName = name
            }
            printerListAdapter.printerNames.add(realName)
            printerListAdapter.printerIcons.add(iconId)
            // The list redraws only after both arrays have grown, so getCount and getView see the
            // new row together.
            printerListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Starts the intent through launchForResult with the "LaunchCPB" label. If no app can handle
     * it, the current dialog is replaced by CannotOpenAppDialog. An IllegalStateException from
     * show, raised once the fragment manager has saved its state, is swallowed and nothing is
     * shown.
     */
    override fun launchCpbApp(intent: Intent) {
        try {
            launchForResult(intent, ActivityLaunchHelper(), "LaunchCPB")
        } catch (e: ActivityNotFoundException) {
            try {
                dismissDialogIfShown()
                val dialog = CannotOpenAppDialog()
                dialog.show(this@SearchPrinterActivity.supportFragmentManager, "dialog")
            } catch (e2: IllegalStateException) {
            }

        }
    }

    /**
     * A plain start with no result expected, unlike openSetupActivity.
     */
    override fun launchActivity(intent: Intent) {
        startActivity(intent)
    }

    /**
     * Opens whatever intent DeviceFeatures returns for Wi-Fi settings. showPrinterConnectedDialog
     * treats a null return as meaning the settings screen cannot be opened.
     */
    override fun openWifiSettings() {
        startActivity(DeviceFeatures.getWifiSettingIntent(this))
    }

    override fun hideDialog() {
        dismissDialogIfShown()
    }

    /**
     * A one-button notice with no listener, so OK only closes it.
     */
    class CannotOpenAppDialog : BaseDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return AlertDialogBuilder(activity)
                .setMessage(R.string.n22_22_msg_cant_open_app)
                .setPositiveButton(R.string.n7_18_ok, null)
                .create()
        }
    }

    /**
     * Uses its own tag, so dismissDialogIfShown leaves this dialog open. A second call while one
     * is already showing adds another fragment.
     */
    override fun showNetworkSetupFailureDialog() {
        val dialog = MessageDialogs.create(R.string.n195_5_isetup_network_setup_failure)
        dialog.show(
            supportFragmentManager,
            "dialog_web_gs_navigate"
        )
    }

    /**
     * This is the common pattern for most dialogs here: close the dialog under "dialog", show the
     * new one under the same tag, and ignore a state-loss failure.
     */
    override fun showNoShareDialog() {
        try {
            dismissDialogIfShown()
            val dialog = NoShareDialog()
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
        }

    }

    class NoShareDialog : BaseDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return DialogFactory.createMessageDialog(activity, activity!!.getString(R.string.n22_15_msg_no_share))
        }
    }

    /**
     * Whether a Wi-Fi settings intent exists decides which dialog variant is shown. The flag and
     * the SSID travel in the fragment arguments, so the dialog can rebuild itself from them after
     * recreation.
     */
    override fun showPrinterConnectedDialog(connectedSsid: String?) {
        val intent = DeviceFeatures.getWifiSettingIntent(this)
        try {
            dismissDialogIfShown()
            val showWifiSetton = intent != null
            val dialog = PrinterNotFoundAfterSetupDialog()
            val args = Bundle()
            args.putBoolean("KEY_CAN_OPEN_WIFI_SETTING", showWifiSetton)
            args.putString("KEY_PRINTER_CONNECTED_SSID", connectedSsid)
            dialog.arguments = args
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
        }

    }

    /**
     * Three buttons map to presenter.onSetupChoice codes. "Other solutions" sends 3. Positive
     * sends 0 when Wi-Fi settings can be opened and 2 otherwise. Negative appears only in the
     * Wi-Fi case and sends 1. Every button dismisses the dialog, and the presenter call is skipped
     * if the activity is already gone.
     */
    class PrinterNotFoundAfterSetupDialog : BaseDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val showWifiSetting = arguments!!.getBoolean("KEY_CAN_OPEN_WIFI_SETTING")
            val connectedSsid = arguments!!.getString("KEY_PRINTER_CONNECTED_SSID")

            val context = context
            val dialogBuilder = AlertDialog.Builder(context)
            val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout: View
            layout = inflater.inflate(R.layout.dialog_printer_not_found_after_setup, null)

            val messageText = layout.findViewById<TextView>(R.id.message)
            // The SSID is filled into one of two string templates, chosen by the same Wi-Fi flag
            // that sets the button labels.
            val message = String.format(
                getString(if (showWifiSetting)
                    R.string.n106_11_connect_same_network_as_printer_2
                else
                    R.string.n106_11_connect_same_network_as_printer_1), connectedSsid
            )
            messageText.setText(message)

            val otherSolutionsButton = layout.findViewById<TextView>(R.id.otherSolutionsButton)
            otherSolutionsButton.setText(R.string.n106_12_other_solutions)
            otherSolutionsButton.setOnClickListener {
                val activity = activity as SearchPrinterActivity?
                if (activity != null) {
                    activity.presenter.onSetupChoice(3)
                }
                dismiss()
            }

            val positiveButton = layout.findViewById<TextView>(R.id.positiveButton)
            // With Wi-Fi settings available the dialog reads as a yes/no question. Without them it
            // is a single OK acknowledgement.
            positiveButton.setText(if (showWifiSetting) R.string.n69_28_yes else R.string.n7_18_ok)
            positiveButton.setOnClickListener {
                val activity = activity as SearchPrinterActivity?
                if (activity != null) {
                    val choice = if (showWifiSetting)
                        0
                    else
                        2
                    activity.presenter.onSetupChoice(choice)
                }
                dismiss()
            }

            val negativeButton = layout.findViewById<TextView>(R.id.negativeButton)
            if (showWifiSetting) {
                negativeButton.setText(R.string.n69_29_no)
                negativeButton.setOnClickListener {
                    val activity = activity as SearchPrinterActivity?
                    if (activity != null) {
                        activity.presenter.onSetupChoice(1)
                    }
                    dismiss()
                }
            } else {
                // GONE also removes the button's space, so only the other-solutions and OK buttons
                // remain in the layout.
                negativeButton.visibility = View.GONE
            }

            dialogBuilder.setView(layout)
            dialogBuilder.setTitle(null)
            // Not cancelable, so back or an outside tap cannot close it without one of the choices
            // reaching the presenter.
            dialogBuilder.setCancelable(false)

            return dialogBuilder.create()
        }
    }

    override fun showPrinterNotFoundFaqDialog() {
        try {
            val dialog = PrinterNotFoundFaqDialog()
            val args = Bundle()
            // True marks the route after a setup attempt. The guide button in initViews sends
            // false for the same dialog.
            args.putBoolean("KEY_IS_AFTER_SETUP", true)
            dialog.arguments = args
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
            // ignore
        }

    }

    /**
     * OK passes the after-setup flag from the arguments to onFaqConfirmed. The presenter can
     * therefore tell the post-setup route from the guide-button route even after recreation.
     */
    class PrinterNotFoundFaqDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val isAfterSetup = arguments!!.getBoolean("KEY_IS_AFTER_SETUP")
            return AlertDialogBuilder(context)
                .setMessage(R.string.n212_5_printer_not_found_faq_msg)
                .setPositiveButton(R.string.n7_18_ok, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        (this@PrinterNotFoundFaqDialog.activity as SearchPrinterActivity).presenter.onFaqConfirmed(isAfterSetup)
                    }
                })
                .create()
        }
    }

    /**
     * Starts from IntentHelper.forward of this activity's own launching intent, adds the page and
     * the setup target, and retargets it to SetupActivity. Request code 1 is handled in
     * onActivityResult together with 2.
     */
    override fun openSetupActivity(page: Int, setupTarget: SetupTarget?) {
        val intent = IntentHelper.forward(intent)
        intent.putExtra("SetupActivity.PARAMETER_PAGE", page)
        intent.putExtra("SetupActivity.PARAMETER_SETUP_TARGET", setupTarget)
        intent.setClass(this, SetupActivity::class.java)

        startActivityForResult(intent, 1)
    }

    /**
     * Does nothing if a fragment with this tag already exists, so repeated failures do not stack
     * alerts. Retry from the alert reaches RetrySearchListener, which starts a new search.
     */
    fun showAlertDialog(tag: String, messageId: Int, positiveButtonId: Int, negativeButtonId: Int) {
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            val dialog = AlertDialogFactory.createAlertDialog(
                RetrySearchListener(),
                messageId, positiveButtonId, negativeButtonId, true
            )
            DialogShower.show(supportFragmentManager, dialog, tag)
        }
    }

    /**
     * Inner, so it can reach the activity's presenter. Only a retry has an effect: it calls
     * presenter.startSearch.
     */
    inner class RetrySearchListener : DialogListenerBase(), AlertDialogFactory.RetryListener {
        override fun onDialogShown(tag: String, dialog: AlertDialog) {
        }

        override fun onRetry(tag: String, requestCode: Int) {
            presenter.startSearch()
        }

    }

    /**
     * Shown under the shared tag, so it replaces any progress spinner that is still up.
     */
    override fun showPrinterInfoErrorDialog() {
        try {
            dismissDialogIfShown()
            val dialog = PrinterInfoErrorDialog()
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
        }

    }

    class PrinterInfoErrorDialog : BaseDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return AlertDialogBuilder(activity)
                .setMessage(R.string.n212_10_get_printer_info_error_no_support)
                .setPositiveButton(R.string.n7_18_ok, null)
                .create()
        }
    }

    /**
     * Shown under the shared tag, so a later showPrinterInfoErrorDialog or hideDialog replaces or
     * closes this spinner.
     */
    override fun showPrinterInfoProgressDialog() {
        try {
            dismissDialogIfShown()
            val dialog = PrinterInfoProgressDialog()
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
        }

    }

    /**
     * Closes the current dialog first so no stale progress or error dialog stays over the new
     * search, then runs SearchRestartTask on taskExecutor.
     */
    override fun restartSearch() {
        dismissDialogIfShown()
        val task = SearchRestartTask(this)
        taskExecutor.execute(task, null)
    }

    /**
     * Binds views and listeners when the presenter asks. It must run before addDetectedPrinter or
     * updateConnectedSsid, because it creates the adapter and the SSID view. A new adapter means
     * an empty list, and guideShown is reset so the guide can appear again.
     */
    override fun initViews() {
        dismissDialogIfShown()
        ssidText = findViewById<TextView>(R.id.search_connected_ssid)
        val guideButton = findViewById<View>(R.id.guide_search)
        guideButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The tap is counted in both analytics channels before the FAQ dialog opens.
                val event = AnalyticsEvent.create()
                event.put("PSelectShowFAQ", 1)
                event.send()
                AnalyticsTracker.logEvent("printer_search_faq_tap", null)
                try {
                    val dialog = PrinterNotFoundFaqDialog()
                    val args = Bundle()
                    args.putBoolean("KEY_IS_AFTER_SETUP", false)
                    dialog.arguments = args
                    // Uses the shared tag, so a later dismissDialogIfShown also closes this FAQ.
                    dialog.show(supportFragmentManager, "dialog")
                } catch (e: IllegalStateException) {
                    // ignore
                }

            }
        })
        printerListAdapter = PrinterListAdapter(this)
        val listView = findViewById<ListView>(R.id.id_printer_search_detected_printer_list)

        // Turns off the overscroll glow and stretch for the list.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER)

        listView.setAdapter(printerListAdapter)
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE)
        listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Only the row position is passed. Rows are appended in addDetectedPrinter order
                // and never removed, so the position matches the order in which the presenter
                // reported them.
                presenter.onPrinterSelected(position)
            }
        })

        val searchSSIDView: TextView = findViewById<TextView>(R.id.search_connected_ssid)
        searchSSIDView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The SSID line doubles as a button, and the presenter decides what a tap does.
                presenter.onConnectedSsidClicked()
            }
        })

        val printerSetupButtonLayout = findViewById<LinearLayout>(R.id.button_setup_printer)
        val titleTextView = printerSetupButtonLayout.findViewById<TextView>(R.id.text)
        titleTextView.setText(R.string.n150_9_ble_printer_nothing)

        printerSetupButtonLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    // The error-case flag tells the presenter which route the manual setup starts
                    // from. A state-loss failure while it shows a dialog is ignored.
                    presenter.onManualSetupClicked(isErrorCase)
                } catch (e: IllegalStateException) {
                }
            }
        })
        guideShown = false
    }

    /**
     * With an SSID, it shows the SSID with the connected icon. Without one, it shows the no-SSID
     * text and keeps the same icon only when status is 1. Example: a null SSID with status 0 gives
     * the prefix plus the no-SSID text, with the id1002_01_2 icon.
     */
    override fun updateConnectedSsid(status: Int, ssid: String?) {
        // The prefix is read on the calling thread. Only the view changes run on the UI thread.
        val prefix = getString(R.string.n67_12_ssid) + " "
        runOnUiThread {
            if (ssid != null) {
                ssidText.setText(prefix + ssid)
                ssidText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.id1002_01, 0, 0, 0)
            } else {
                ssidText.setText(prefix + getString(R.string.n106_10_no_ssid))
                if (status==1) {
                    ssidText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.id1002_01, 0, 0, 0)
                } else {
                    ssidText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.id1002_01_2, 0, 0, 0)
                }
            }
        }
    }

    /**
     * The result must be set before finish so the caller receives it instead of the
     * RESULT_CANCELED set in onCreate.
     */
    override fun finishWithResult(resultCode: Int, resultIntent: Intent) {
        setResult(resultCode, resultIntent)
        finish()
    }

    override fun onResume() {
        super.onResume()
        ScreenTracker.trackScreen("RegisterPrinter")
        AnalyticsTracker.startScreen("RegisterPrinter")
        // The presenter is resumed each time the screen comes back, after screen tracking.
        presenter.resume()

        // A pending check starts only if none is running, and the flag is cleared first so the
        // check is not started a second time. It starts with arguments 1, false and 5500.
        if (!isCheckRunning() && isCheckPending) {
            isCheckPending = false
            startCheck(1, false, 5500)
        }
    }

    /**
     * pause runs before the superclass onPause and stop after it. Any "dialog" fragment is then
     * closed with dismissAllowingStateLoss, which does not throw even if state has already been
     * saved.
     */
    override fun onPause() {
        presenter.pause()
        super.onPause()
        presenter.stop()
        dismissDialogIfShown()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the registry key so the next instance can find the same presenter.
        outState.putString(SearchPrinterActivity::class.java.name, presenterKey)
    }

    override fun onDestroy() {
        // The view is detached on every destroy. The registry entry is dropped only when
        // finishing, so on a configuration change it stays for the recreated activity.
        presenter.detach()
        if (isFinishing) {
            PresenterRegistry.shared.presenters.remove(presenterKey)
        }
        super.onDestroy()
    }


    override fun showSkipRegistrationDialog() {
        try {
            dismissDialogIfShown()
            val dialog = SkipRegistrationDialog()
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
            // ignore
        }

    }

    /**
     * OK calls onSkipRegistration only while the host is still this activity, so a tap after it is
     * gone does nothing.
     */
    class SkipRegistrationDialog : BaseDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return AlertDialogBuilder(activity)
                .setMessage(R.string.n212_6_skip_regist_printer_msg)
                .setPositiveButton(R.string.n7_18_ok, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        val activity = activity
                        if (activity is SearchPrinterActivity) {
                            activity.presenter.onSkipRegistration()
                        }
                    }
                })
                .create()
        }
    }


    /**
     * A spinner under the shared tag. Its Cancel button calls presenter.cancel.
     */
    override fun showWifiDirectConnectingDialog() {
        try {
            dismissDialogIfShown()
            val dialog = WifiDirectConnectingDialog()
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
            // ignore
        }

    }

    /**
     * Same effect as hideDialog. Both close only the dialog under the shared tag.
     */
    override fun hideDialogAfterError() {
        dismissDialogIfShown()
    }


    override fun showErrorDialog(printer: Printer) {
        try {
            dismissDialogIfShown()
            val dialog = ChangePrinterWarningDialog()
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: IllegalStateException) {
            // ignore
        }

    }

    /**
     * Keep sends -2 and change sends -1 to onChangePrinterChoice. Each first checks that the host
     * is still this activity.
     */
    class ChangePrinterWarningDialog : BaseDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val context = activity
            val callback = object : ChangePrinterCallback {
                override fun onKeepPrinter() {
                    val activity = activity
                    if (activity is SearchPrinterActivity) {
                        activity.presenter.onChangePrinterChoice(-2)
                    }
                }

                override fun onChangePrinter() {
                    val activity = activity
                    if (activity is SearchPrinterActivity) {
                        activity.presenter.onChangePrinterChoice(-1)
                    }
                }
            }

            // The title is null, and the message comes from the host's resources.
            return DialogFactory.createConfirmDialog(context, null,
                context!!.getResources().getString(R.string.n121_11_triming_change_printer_warning), callback)
        }
    }


    /**
     * Stores the device so executeAdditionalUpdateDevice can read it later. It records tracking
     * event 87 with the device info and flushes, then posts DeviceSelectedRunnable to the main
     * looper, so the follow-up runs on the UI thread after the current message.
     */
    override fun onDeviceSelected(device: NetworkDevice) {
        selectedDevice = device

        TrackingHelper.recordEvent(87, device.deviceInfo)
        TrackingHelper.flush()

        val handler = Handler(Looper.getMainLooper())
        handler.post(DeviceSelectedRunnable(this@SearchPrinterActivity))
    }

    /**
     * Reads the single boolean set by showUnsupportedPrinterDialog, and missing arguments count as
     * false. True gives the move message and false the install message. In both cases Yes passes
     * that same flag to onOipAction and No just closes.
     */
    class UnsupportedPrinterDialog : BaseDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val model = (arguments != null && arguments!!.getBoolean(""))

            // The screen is logged each time the dialog is created, including after recreation.
            ScreenTracker.trackScreen("UnsupportedPrinter")
            AnalyticsTracker.startScreen("UnsupportedPrinter")

            if (model) {
                return AlertDialogBuilder(activity)
                    .setMessage(R.string.n107_1_move_oip_app)
                    .setPositiveButton(R.string.n69_28_yes, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            val activity = activity
                            if (activity is SearchPrinterActivity) {
                                activity.presenter.onOipAction(model)
                            }
                        }
                    })
                    .setNegativeButton(R.string.n69_29_no, null)
                    .create()
            } else {
                return AlertDialogBuilder(activity)
                    .setMessage(R.string.n107_2_install_oip_app)
                    .setPositiveButton(R.string.n69_28_yes, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            val activity = activity
                            if (activity is SearchPrinterActivity) {
                                activity.presenter.onOipAction(model)
                            }
                        }
                    })
                    .setNegativeButton(R.string.n69_29_no, null)
                    .create()
            }
        }
    }

    /**
     * Unlike the other show methods, this one has no try/catch around show.
     */
    override fun showUnsupportedPrinterDialog(isOipInstalled: Boolean) {
        dismissDialogIfShown()
        val dialog = UnsupportedPrinterDialog()
        val args = Bundle()
        args.putBoolean("", isOipInstalled)
        dialog.arguments = args
        dialog.show(supportFragmentManager, "dialog")
    }

    /**
     * Holds display data in two parallel lists indexed by row. They are public and written
     * directly by addDetectedPrinter.
     */
    class PrinterListAdapter(context: Context) : BaseAdapter() {
        var printerNames = ArrayList<String>()
        var printerIcons = ArrayList<Int>()
        val inflater: LayoutInflater

        init {
            this.inflater = LayoutInflater.from(context)
        }

        override fun getCount(): Int {
            return printerNames.size
        }

        /**
         * Returns the position itself rather than the printer data, so the position is the only
         * identity a row has.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses a recycled row and its ViewHolder when one is passed in. Otherwise it inflates a
         * new row and stores the holder in the view's tag, so findViewById runs only once per row.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            if (convertView == null) {
                // Inflated without a parent, so any layout parameters set on the item's root in
                // XML are not applied.
                convertView = inflater.inflate(R.layout.list_item_printer_search, null)

                holder = ViewHolder()
                holder.nameView = convertView!!.findViewById<TextView>(R.id.printer_search_list_item_name)
                holder.imageView = convertView.findViewById<ImageView>(R.id.printer_search_list_item_image)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            holder.nameView.setText(printerNames[position])
            holder.imageView.setImageResource(printerIcons[position])

            return convertView
        }

        class ViewHolder {
            lateinit var nameView: TextView
            lateinit var imageView: ImageView
        }
    }

    /**
     * Request codes 1 and 2 share the same handling. On RESULT_OK, API 29 and above starts
     * ServiceLauncher, while earlier versions run PrinterSetupTask and ignore any exception it
     * throws on start. BaseTabActivity is then opened with CLEAR_TOP, which closes activities
     * above it if it is already in the stack.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1, 2 -> if (resultCode == Activity.RESULT_OK) {
                val version = Build.VERSION.SDK_INT
                if(version >= Build.VERSION_CODES.Q){
                    ServiceLauncher.start(this)
                } else{
                    try {
                        PrinterSetupTask(MyApplication.getAppContext(), true, 0).execute()
                    } catch (e: Exception) {
                    }
                }

                val intent = Intent(this@SearchPrinterActivity, BaseTabActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            } else if (resultCode == 1) {
                if (data != null) {
                    val isAutoSetup = data.getBooleanExtra("pref_is_auto_setup", false)
                    val setupType = data.getIntExtra("pref_setup_type", -1)
                    val connectedSsid = data.getStringExtra("pref_printer_connected_ssid")
                    presenter.onActivityResultSetup(true,setupType,isAutoSetup, connectedSsid)
                }
            }
        }
    }

    /**
     * A spinner with a Cancel button that forwards to presenter.cancel through the host activity
     * cast.
     */
    class WifiDirectConnectingDialog : BaseDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog: ProgressDialog = ProgressDialogBuilder(activity)
            dialog.setMessage(getString(R.string.n106_7_connecting_via_wifi_direct))
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            dialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.n6_3_cancel),
                DialogInterface.OnClickListener { di, which ->
                    val activity = this@WifiDirectConnectingDialog.activity as SearchPrinterActivity
                    activity.presenter.cancel()
                })
            return dialog
        }
    }

    /**
     * Only onAdditionalUpdate acts, by running the update. Cancel and ignore leave everything as
     * it is.
     */
    inner class AdditionalUpdateListener : DialogListenerBase(), AdditionalUpdateDialog.Listener {
        override fun onAdditionalUpdate(tag: String?, alert: AlertDialog) {
            executeAdditionalUpdateDevice()
        }

         override fun onUpdateCancelled(tag: String?, requestCode: Int) {}

         override fun onUpdateIgnored(tag: String?) {}
    }

    /**
     * Runs the additional update for scan and print on the selected device. On failure the update
     * dialog is closed and either the search restarts or an alert is shown.
     */
    private fun executeAdditionalUpdateDevice() {

        // Logs the method entry at level 3 with this activity as the object.
        CNMLACmnLog.outObjectMethod(3, this, "executeAdditionalUpdateDevice")

        val additionalUpdateCallback = AdditionalUpdateCallback(this)
        // Scan and print are requested together in a single update run.
        val operationSet = ArrayList<DeviceOperation>(2)
        operationSet.add(DeviceOperation.SCAN)
        operationSet.add(DeviceOperation.PRINT)


        // selectedDevice must already be set by onDeviceSelected, or the non-null assertion
        // throws.
        val additionalUpdater = AdditionalUpdater(selectedDevice!!.deviceInfo, operationSet)
        additionalUpdater.callback = additionalUpdateCallback

        val result = additionalUpdater.execute()

        // A result of 0 leaves the update dialog open. Any other value closes and clears it.
        // Result 3 then restarts the search, and every other value shows the failure alert under
        // its own tag, which showAlertDialog will not show twice.
        when (result) {
            0 -> {
            }

            else -> {
                if (additionalUpdateDialog != null) {
                    val dialog = additionalUpdateDialog!!.getDialog()
                    dialog?.dismiss()
                    additionalUpdateDialog = null
                }
                if (result == 3) {
                    presenter.startSearch()
                } else {
                    showAlertDialog("SELECT_DEVICE_ALERT002_TAG", R.string.gl_AdditionalUpdateFailure, R.string.gl_Ok, 0)
                }
            }
        }
    }

    /**
     * Written by onDeviceSelected and read by executeAdditionalUpdateDevice. It stays null until a
     * device is chosen.
     */
    var selectedDevice : NetworkDevice? = null

    /**
     * Closed and cleared by executeAdditionalUpdateDevice on a nonzero result. Nothing shown here
     * assigns it.
     */
    var additionalUpdateDialog: AdditionalUpdateDialog? = null

    /**
     * Closes only a dialog shown under the tag "dialog". Dialogs under other tags, such as
     * "dialog_web_gs_navigate" or the alert tags, stay up. dismissAllowingStateLoss lets this run
     * from onPause or after a saved state without throwing.
     */
    fun dismissDialogIfShown() {
        val tag = "dialog"
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment != null && fragment is DialogFragment) {
            val dialogFragment = fragment
            dialogFragment.dismissAllowingStateLoss()
        }
    }

    /**
     * The view-interface counterpart of dismissDialogIfShown, with the same tag lookup and the
     * same state-loss-tolerant dismissal.
     */
    override fun dismissDialog() {
        val tag = "dialog"
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment != null && fragment is DialogFragment) {
            val dialogFragment = fragment
            dialogFragment.dismissAllowingStateLoss()
        }
    }

    companion object {
        /**
         * Set as the result in onCreate, so a plain back press reports RESULT_CANCELED to the
         * caller.
         */
        const val INITIAL_RESULT_CODE: Int = Activity.RESULT_CANCELED
    }

}
