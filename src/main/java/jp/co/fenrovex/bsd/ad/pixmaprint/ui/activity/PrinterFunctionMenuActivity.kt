/*
 * Shows the chosen printer's details and builds a menu of the functions it supports, then runs the
 * connection and agreement flows those menu entries start. onCreate loads the printer, reacts to a
 * launch URI or extra that asks for the ikkyu registration, and wires up the view models. onResume
 * reloads the printer, rebuilds the menu and then either shows a warning requested by the intent
 * or calls connectPrinter. That call's online check posts a message to MenuHandler, which
 * refreshes the menu and picks the next step: an agreement screen, a PLI agreement through
 * AgreementManager, IP resolution or the questionnaire. Boolean flags on the activity carry state
 * between these asynchronous callbacks. While paused, the handler keeps only a type-1 result and
 * replays it in onResume.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity

import actions.ActionLogger
import adapters.RepositoryAdapter
import analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Menu
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import commbar.CommBarState
import commbar.CommBarUpdater
import common.AppInfo
import common.InkStatusSource
import common.NotificationStore
import common.PrinterIdUtil
import common.ScreenTracker
import common.UsageLogger
import connection.ConnectionRepository
import core.Printer
import device.PrinterDevice
import device.PrinterInfoLoader
import devicedata.DeviceRepository
import app.dialog.AlertDialogBuilder
import dialogs.ProgressDialogBuilder
import eid.EidPrinter
import events.AnalyticsEvent
import fragments.ConnectIdDialog
import fragments.ConnectIdErrorDialog
import fragments.DialogFactory
import fragments.PrinterInfoViewModel
import fragments.ViewStateCleaner
import helpers.ActivityLaunchHelper
import helpers.InkStatusController
import helpers.PrinterCapabilities
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.FunctionItemClickHandler
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import jp.co.fenrovex.ij.libeishelper.EisHelper
import listeners.EidUrlTask
import listeners.ErrorWarningTask
import listeners.InfraConfigureListener
import listeners.InfraLaterListener
import listeners.InkLowDialogListener
import listeners.MaintenanceDialogListener
import listeners.ResolveIpTask
import listeners.ResultObserver
import listeners.StateObserver
import listeners.WebServiceCallback
import logging.EventLogger
import logsetup.EventLoggerBuilder
import movies.MovieAssistLogger
import network.NetworkDevice
import printers.CanonPrinter
import tasks.AgreementManager
import tasks.PrinterIcons
import tasks.QuestionnaireRejectCallback
import tasks.QuestionnaireRejectTask
import tasks.QuestionnaireResultCallback
import tasks.QuestionnaireResultTask
import tasks.RegistrationLauncher
import usecase.CopyUseCase
import viewmodel.ConnectionViewModel
import viewmodel.MenuViewModel
import viewmodel.MenuViewModelFactory

@SuppressLint("SetJavaScriptEnabled")
class PrinterFunctionMenuActivity : BaseActivity() {
    // --- Fields ---
    var printerRepository: PrinterInfoLoader? = null
    /**
     * Current printer. onResume and connectPrinter reload it from printerRepository, and a
     * non-null result from the online check replaces it. Much of the menu code casts it to
     * PrinterDevice, and several paths use printer!!, so it must be set before those run.
     */
    var printer: Printer? = null
    /**
     * Three main-function slots, left, center and right. updateMenuItems hides all six views and
     * then fills slots 1 to 3 in order through setMainFunctionArea. initViews replaces the
     * references every time the content view is set.
     */
    var mainIconLeft: ImageView? = null
    var mainTextLeft: TextView? = null
    var mainIconCenter: ImageView? = null
    var mainTextCenter: TextView? = null
    var mainIconRight: ImageView? = null
    var mainTextRight: TextView? = null
    /**
     * Controls the ink status WebView. initViews creates a new one with each setContentView, so
     * after a configuration change it must be fed the printer again.
     */
    var inkStatusController: InkStatusController? = null
    var inkStatusArea: LinearLayout? = null
    /**
     * Built by updateMenuItems only while the matching menu entry is enabled. The web manual and
     * ink info click listeners return early while these are null.
     */
    var inkUri: Uri? = null
    var webManualUri: Uri? = null
    /**
     * In the scheme path it comes from the "ikkyu.ikkyuReferrer" extra, which defaults to -1, and
     * only 0 or 1 lets registration start. The ikkyu button sets it to 100.
     */
    var ikkyuReferrer = 0
    var ikkyuQuery: String? = null
    var eventTracker: EventLogger? = null
    var printerInfoViewModel: PrinterInfoViewModel? = null
    var connectionViewModel: ConnectionViewModel? = null
    var menuViewModel: MenuViewModel? = null
    var itemClickHandler: FunctionItemClickHandler? = null
    /**
     * Agreement type passed to AgreementManager by startPliAgreement (2 or 3).
     * ConnectionResultTask writes it into the printer when the agreement succeeds.
     */
    var pendingAgreementType = 0
    /**
     * Alert used by the wireless setting entry. It is built once and reused. onPause dismisses it
     * and sets it to null, so the next tap builds a fresh one.
     */
    var dialog: Dialog? = null
    /**
     * Created during field initialization on the thread that builds the activity. It holds the
     * activity only through a weak reference.
     */
    var messageHandler: MenuHandler = MenuHandler(this)
    /**
     * Lets the ink status view be updated only on the first online type-1 result. After that,
     * handleConnectResult clears it.
     */
    var needsInkStatusUpdate = true
    /**
     * True only when onCreate had no saved state. onResume reads it and resets it, so the
     * error-warning FAQ path can run only on the first resume of a fresh start.
     */
    var initialLaunch = false
    /**
     * Set once an ink-low or maintenance warning dialog has been shown. While it is true, onResume
     * no longer calls connectPrinter(1).
     */
    var warningShown = false
    /**
     * Once set by a call that has registerForIkkyu true, any later call of that kind returns
     * before launching the agreement screen again.
     */
    var launchingRegistration = false
    /**
     * Set by startPliAgreement. When the agreement succeeds it is reported to analytics and
     * cleared, and connectPrinter(5) follows. When the agreement fails, dialog 7 is shown.
     */
    var pliSendPending = false
    /**
     * Set when onCreate starts the registration. The next onResume clears it and returns right
     * after the menu refresh, which skips the warning and connect steps once.
     */
    var ikkyuRequested = false
    /**
     * Set when an agreement screen returns for the ikkyu button or the connect-ID flow. While it
     * is true, showQuestionnaire does nothing.
     */
    var ikkyuResultPending = false
    /**
     * Read by ConnectionResultTask. On success it is cleared and requestConnectId runs. On failure
     * it is cleared and dialog 7 is shown.
     */
    var connectIdPending = false
    val agreementManager = AgreementManager()
    /**
     * The inner ConnectionResultCallback. It receives AgreementManager results and releases the
     * manager after posting each result to the UI thread.
     */
    val agreementCallback: AgreementManager.AgreementCallback = ConnectionResultCallback()

    // --- Lifecycle ---
    override fun onCreate(savedInstanceState: Bundle?) {
        // Slide-in from the bottom; finish and exitWithAnimation play the matching slide-out.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.stay)
        initViews()
        eventTracker = EventLoggerBuilder(application).build()
        // Clearing the bundle before passing it to super.onCreate means nothing is restored from
        // saved state. Only a fresh start sets initialLaunch.
        if (savedInstanceState != null) {
            savedInstanceState.clear()
        } else {
            initialLaunch = true
        }
        super.onCreate(savedInstanceState)

        printerRepository = PrinterInfoLoader(this)
        printer = printerRepository!!.get()
        itemClickHandler = FunctionItemClickHandler(this)

        val intent = getIntent()
        if (intent != null) {
            val uri = intent.data
            // A hierarchical URI whose scheme is "canonij1serviceregistration" starts registration
            // only when the printer supports ikkyu and the referrer is 0 or 1. Otherwise dialog 6
            // is shown. A missing referrer extra gives -1, which also leads to dialog 6.
            if (uri != null && uri.isHierarchical) {
                val scheme = uri.scheme.toString()
                if ("canonij1serviceregistration" == scheme) {
                    if (!PrinterCapabilities.isIkkyuSupported(printer)) {
                        showDialog(6)
                    } else {
                        ikkyuReferrer = intent.getIntExtra("ikkyu.ikkyuReferrer", -1)
                        ikkyuQuery = intent.getStringExtra("ikkyu.ikkyuQuery")
                        val referrer = ikkyuReferrer
                        if (referrer != 0 && referrer != 1) {
                            showDialog(6)
                        } else {
                            ScreenTracker.get().count("StartServiceRegistrationFromScheme", printer!!.modelName, 1L)
                            AnalyticsTracker.logEvent("ikkyu_registration_start_scheme", printer)
                            startIkkyuRegistration()
                            // Set after the call so the coming onResume skips its connect logic
                            // once.
                            ikkyuRequested = true
                        }
                    }
                }
            } else if (intent.getBooleanExtra("REQUEST_START_IKKYU", false)) {
                startIkkyuRegistration()
                ikkyuRequested = true
            }
        }
        // -1 is Activity.RESULT_OK, so the caller always receives OK from this screen.
        setResult(-1)

        val d = printer
        // The communication bar updater starts only for a PrinterDevice whose
        // communicationBarSupport flag is set.
        if (d is PrinterDevice) {
            val commBarState = CommBarState(d)
            if (d.communicationBarSupport) {
                CommBarUpdater(commBarState).start()
            }
        }

        eventTracker!!.log(AnalyticsEvent.SCREEN_OPEN)
        AnalyticsTracker.logEvent("printer_detail_screen_open", printer)

        // MenuViewModel needs a CopyUseCase built from the connection and device repositories, so
        // it is created through MenuViewModelFactory. onDestroy clears that use case.
        val connectionRepository = ConnectionRepository(this)
        val adapterConnection = RepositoryAdapter(connectionRepository)
        val deviceRepository = DeviceRepository()
        val adapterDevice = RepositoryAdapter(deviceRepository)
        val copyUseCase = CopyUseCase(adapterConnection, adapterDevice)
        val factory = MenuViewModelFactory(copyUseCase)
        menuViewModel = ViewModelProvider(this, factory).get(MenuViewModel::class.java)

        val vmProvider = ViewModelProvider(this)
        printerInfoViewModel = vmProvider.get(PrinterInfoViewModel::class.java)
        connectionViewModel = vmProvider.get(ConnectionViewModel::class.java)
        // Each observer receives this activity. The 0 and 1 passed to StateObserver tell apart the
        // loading stream and the result stream of ConnectionViewModel.
        printerInfoViewModel!!.state.observe(this, ResultObserver(this))
        connectionViewModel!!.loadingState.observe(this, StateObserver(this, 0))
        connectionViewModel!!.resultState.observe(this, StateObserver(this, 1))
    }

    override fun onCreateDialog(id: Int): Dialog? {
        // Managed dialogs for showDialog and removeDialog. Id 1 is the wait progress dialog that
        // requestConnectId removes. Ids 3 to 7 are alerts with a single OK button. Any other id
        // falls back to the super result.
        var dialog = super.onCreateDialog(id)
        when (id) {
            1 -> {
                val progress = ProgressDialogBuilder(this)
                dialog = progress
                progress.setMessage(getString(R.string.n13_4_msg_wait))
                progress.setIndeterminate(false)
            }
            3 -> dialog = AlertDialogBuilder(this)
                .setMessage(R.string.n22_21_msg_cant_open_web_browser)
                .setPositiveButton(R.string.n7_18_ok, null).create()
            4 -> dialog = AlertDialogBuilder(this)
                .setMessage(R.string.n104_5_1_member_services_err_failed)
                .setPositiveButton(R.string.n7_18_ok, null).create()
            5 -> dialog = AlertDialogBuilder(this)
                .setMessage(R.string.n104_5_2_member_services_err_offline)
                .setPositiveButton(R.string.n7_18_ok, null).create()
            6 -> dialog = AlertDialogBuilder(this)
                .setMessage(R.string.n104_5_3_member_services_err_no_exec)
                .setPositiveButton(R.string.n7_18_ok, null).create()
            7 -> dialog = AlertDialogBuilder(this)
                .setMessage(R.string.n56_11_setup_send_setting_disconnect)
                .setPositiveButton(R.string.n7_18_ok, null).create()
        }
        return dialog
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request 2 is the agreement screen opened with showQuestionnaire. Only when the
            // returned data asks for the questionnaire is a fresh printer loaded, and it is shown
            // only if updateConfigPrintDevice(16) succeeds and the questionnaire step is 2.
            2 -> if (data != null && data.getBooleanExtra("show.questionnaire", false)) {
                val loaded = PrinterInfoLoader(MyApplication.getAppContext()).get()
                if (loaded is PrinterDevice) {
                    if (loaded.updateConfigPrintDevice(16) && MenuHandler.getQuestionnaireStep(loaded) == 2
                        && MenuHandler.getQuestionnaireStep(loaded) == 2) {
                        MenuHandler.showQuestionnaire(loaded, this)
                    }
                }
            }
            // Request 3 is the agreement screen opened from the ikkyu button. ikkyuResultPending
            // is set whatever the result, and only RESULT_OK continues with connectPrinter(5),
            // which leads MenuHandler to resolve the IP.
            3 -> if (data != null && data.getBooleanExtra("from.ikkyu.button", false)) {
                ikkyuResultPending = true
                if (resultCode == -1) {
                    connectPrinter(5)
                }
            }
            // Requests 4 and 5 only record "InfraGuideOK" when the result is OK.
            4 -> if (resultCode == -1) {
                ActionLogger.log(printer, UsageLogger.getInstance(), "InfraGuideOK", 1)
            }
            5 -> if (resultCode == -1) {
                ActionLogger.log(printer, UsageLogger.getInstance(), "InfraGuideOK", 1)
            }
            // Request 6 is the agreement screen opened by startServiceRegistration for the
            // connect-ID flow. On OK it calls startServiceRegistration again, which now reaches
            // the view model when the usage mode is 1.
            6 -> if (resultCode == -1) {
                ikkyuResultPending = true
                startServiceRegistration()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the use case built for MenuViewModel in onCreate.
        menuViewModel!!.useCase.clear()
    }

    override fun onPause() {
        super.onPause()
        ViewStateCleaner.reset()
        ViewStateCleaner.clear()
        ViewStateCleaner.cancel()
        ViewStateCleaner.release()
        ViewStateCleaner.stop()
        // With the handler inactive, a type-1 connect result that arrives while paused is stored
        // instead of handled, and onResume replays it.
        messageHandler.active = false
        // Dismissing and dropping the wireless alert keeps it from staying attached to a paused
        // window. The next tap builds a new one.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        dialog = null
    }

    override fun onPrepareDialog(id: Int, dialog: Dialog) {
        super.onPrepareDialog(id, dialog)
    }

    override fun exitWithAnimation() {
        super.exitWithAnimation()
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    override fun onResume() {
        super.onResume()
        ScreenTracker.setScreen("PrinterSettings")
        AnalyticsTracker.logScreen("PrinterSettings")
        // When shouldExit reports true, the screen closes without refreshing anything.
        if (shouldExit()) {
            finish()
            return
        }
        // Reloads the stored printer on every resume so the menu reflects its current state before
        // any warning or connection step.
        printer = printerRepository!!.get()
        updateMenuItems()
        // Consumes the flag set by onCreate's registration start. Only the menu refresh happens on
        // this resume.
        if (ikkyuRequested) {
            ikkyuRequested = false
            return
        }
        val p = printer
        // For a printer that is not a PrinterDevice, a resume with no warning shown yet starts an
        // online check with message type 1.
        if (p !is PrinterDevice) {
            if (!warningShown) {
                val pd = p
                val wifi = pd is PrinterDevice && pd.isWifiApChangedOnHandover && !pd.isSameAsConnectedAP(MyApplication.getAppContext())
                if (!wifi) {
                    connectPrinter(1)
                }
            }
        } else {
            // For a PrinterDevice, the "extra.isPrinterErrorWarning" extra picks the path. The
            // default of 1 matches no warning. A value of 2 means an error FAQ, 3 an ink-low
            // dialog and 4 a maintenance dialog. Any other value leads to the plain connect.
            val supportCode = getIntent().getStringExtra("extra.PrinterSupportCode")
            val intent = getIntent()
            val device = printer as PrinterDevice
            val firstLaunch = initialLaunch
            initialLaunch = false
            val showWarning = intent.getIntExtra("extra.isPrinterErrorWarning", 1) == 2
            // The error FAQ needs a non-empty support code and warning value 2, and runs only on
            // the first resume after a fresh start.
            if (supportCode != null && supportCode != "" && showWarning && firstLaunch) {
                // ErrorWarningTask is given a weak reference, so a posted task does not keep a
                // finished activity alive.
                val weakPrinterMenuActivity = WeakReference(this)
                val activity = weakPrinterMenuActivity.get()
                if (activity != null) {
                    // Spaces in the model name become %20 before it goes into the FAQ URL. The OS
                    // version, model and pdrID each fill two placeholders, and the support code
                    // fills the last.
                    val encodedModel = activity.printer!!.modelName.replace(" ", "%20")
                    val pdrID = (activity.printer as PrinterDevice).pdrID
                    val faqUrl = "http://redirect.example/rd.cgi?FNC=CPIS_MANUAL&CHA=ERR&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&OSV=%s&DEV=%s&PDR=%s&ERR=%s"
                    val uriString = String.format(
                        faqUrl,
                        AppInfo.osVersion(),
                        encodedModel,
                        pdrID,
                        AppInfo.osVersion(),
                        encodedModel,
                        pdrID,
                        supportCode
                    )
                    val uri = Uri.parse(uriString)
                    activity.messageHandler.post(ErrorWarningTask(weakPrinterMenuActivity, supportCode, uri))
                }
            } else {
                val newInkWarning = getIntent().getIntExtra("extra.isPrinterErrorWarning", 1) == 3
                // AppInfo.pendingInkLow acts as a shared marker. The dialog appears only while it
                // is null, and showing it stores this device there, so a second resume with the
                // same extra shows nothing.
                val shouldShowInkWarning = newInkWarning && AppInfo.pendingInkLow == null
                if (shouldShowInkWarning) AppInfo.pendingInkLow = device
                if (shouldShowInkWarning) {
                    warningShown = true
                    val logger = UsageLogger.getInstance()
                    logger.countEvent("ShowDialogWithInkLow", UsageLogger.printerKey(printer), 1)
                    logger.flush()
                    DialogFactory.createAlert(
                        this,
                        null,
                        getString(R.string.n150_34_ink_low_msg1),
                        InkLowDialogListener(this)
                    ).show()
                } else {
                    val mtcPrinter = printer as PrinterDevice
                    val newMtcWarning = getIntent().getIntExtra("extra.isPrinterErrorWarning", 1) == 4
                    // Same marker pattern for the maintenance warning, using AppInfo.pendingMtc.
                    val shouldShowMtcWarning = newMtcWarning && AppInfo.pendingMtc == null
                    if (shouldShowMtcWarning) AppInfo.pendingMtc = mtcPrinter
                    if (shouldShowMtcWarning) {
                        warningShown = true
                        val logger = UsageLogger.getInstance()
                        logger.countEvent("ShowMTCWarningDialog", UsageLogger.printerKey(printer), 1)
                        logger.flush()
                        DialogFactory.createAlert(
                            this,
                            null,
                            getString(R.string.n150_45_maintenance_full_msg),
                            MaintenanceDialogListener(this)
                        ).show()
                    } else if (!warningShown) {
                        val pdNull = printer
                        val wifiNull = pdNull is PrinterDevice && pdNull.isWifiApChangedOnHandover && !pdNull.isSameAsConnectedAP(MyApplication.getAppContext())
                        if (!wifiNull) {
                            connectPrinter(1)
                        }
                    }
                }
            }
        }
        // Reactivating the handler after the warning logic means a stored type-1 result is handled
        // only now, with its saved online flag. The stored values are then reset to -1 and false.
        val handler = messageHandler
        handler.active = true
        val pending = handler.pendingMessage
        if (pending != -1) {
            handler.handleConnectResult(pending, handler.pendingOnlineState)
            handler.pendingMessage = -1
            handler.pendingOnlineState = false
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window.setFormat(PixelFormat.RGBA_8888)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // initViews calls setContentView again, which replaces every view reference and the ink
        // controller. The menu has to be rebuilt and the new controller given the printer.
        initViews()
        updateMenuItems()
        inkStatusController!!.update(printer)
    }

    override fun onPermissionsResult(requestCode: Int, permissions: Array<String>?) {
        // 5500 is the same request code the click listeners pass to checkPermission. A matching
        // result with permissions refreshes them through the base class.
        if (requestCode == 5500 && permissions != null) {
            refreshPermissions(true, false)
        }
    }

    /**
     * Gets a connect ID for the current PrinterDevice on a worker thread and shows the result on
     * the main thread. It expects the wait dialog (id 1) to be showing, since it removes it when
     * done.
     */
    fun requestConnectId() {
        val current = printer
        if (current !is PrinterDevice) {
            return
        }
        val p: PrinterDevice = current
        // The Handler is bound to the main looper so the result UI runs on the UI thread,
        // whichever thread the worker finishes on.
        val mainHandler = Handler(Looper.getMainLooper())
        Thread(object : Runnable {
            override fun run() {
                var macAddress: String? = p.wirelessMacAddress
                var serialNumber: String? = p.productSerialnumber
                var clientType: String? = p.pdrID
                val device: Any = p
                // For a NetworkDevice, the MAC address and device number replace the wireless MAC
                // and serial number, and the client type becomes "0". A null device number is sent
                // as an empty string.
                if (device is NetworkDevice) {
                    macAddress = device.macAddress
                    serialNumber = if (device.deviceInfo.deviceNumber == null) "" else device.deviceInfo.deviceNumber
                    clientType = "0"
                }
                val builder = StringBuffer()
                var result = -1
                // Makes up to 10 attempts. Every failed attempt, the last one included, is
                // followed by a 200 ms sleep, so ten failures spend about 2000 ms asleep plus the
                // time of the calls. An interrupt only shortens one sleep.
                val maxRetries = 10
                var i = 0
                // Retry until the server reports success
                while (i < maxRetries) {
                    result = EisHelper.requestConnectID(macAddress, serialNumber, clientType, builder)
                    if (result == 10) {
                        break
                    }
                    try {
                        TimeUnit.MILLISECONDS.sleep(200L)
                    } catch (e: InterruptedException) {
                        // ignore
                    }
                    i++
                }
                val finalResult = result
                mainHandler.post(Runnable {
                    removeDialog(1)
                    val error = finalResult
                    val connectId = builder.toString()
                    val fragmentManager: FragmentManager = supportFragmentManager
                    // A successful answer must carry a six-character alphanumeric ID
                    val finalError = if (error == 10 && !connectId.matches(Regex("[a-zA-Z0-9]{6}"))) 100 else error
                    if (finalError != 10) {
                        when (finalError) {
                            // Codes 91 and 92 each show ConnectIdErrorDialog, whose message
                            // resource id goes in the arguments. Every other failure shows managed
                            // dialog 6.
                            91 -> {
                                ScreenTracker.get().record("ResultExecuteConnectID", "ServerError", 1L)
                                AnalyticsTracker.logError("connect_id_execute", "server_error")
                                val dialog = ConnectIdErrorDialog()
                                val args = Bundle().apply {
                                    putInt("key_args_message_id", R.string.n33_4_eis_helper_server_error)
                                }
                                dialog.arguments = args
                                dialog.show(fragmentManager, "connect_id_error_dialog")
                            }
                            92 -> {
                                ScreenTracker.get().record("ResultExecuteConnectID", "ServerDisconnected", 1L)
                                AnalyticsTracker.logError("connect_id_execute", "server_disconnected")
                                val dialog = ConnectIdErrorDialog()
                                val args = Bundle().apply {
                                    putInt("key_args_message_id", R.string.n33_3_server_error)
                                }
                                dialog.arguments = args
                                dialog.show(fragmentManager, "connect_id_error_dialog")
                            }
                            else -> {
                                ScreenTracker.get().record("ResultExecuteConnectID", "Error", 1L)
                                AnalyticsTracker.logError("connect_id_execute", "error")
                                showDialog(6)
                            }
                        }
                    } else {
                        // On success the six-character ID is passed to ConnectIdDialog through its
                        // arguments.
                        ScreenTracker.get().record("ResultExecuteConnectID", "OK", 1L)
                        AnalyticsTracker.logError("connect_id_execute", "OK")
                        val dialog = ConnectIdDialog()
                        val args = Bundle().apply {
                            putString("key_args_connect_id", connectId)
                        }
                        dialog.arguments = args
                        dialog.show(fragmentManager, "show_connect_id_dialog")
                    }
                })
            }
        }).start()
    }

    // --- Menu creation / click listeners ---
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Returning false means no options menu is shown.
        return false
    }

    /**
     * Runs unless the printer is a PrinterDevice with connectionType 2 and checkPermission(5500)
     * returns true. A printer that is not a PrinterDevice goes straight to the printer info
     * screen. Otherwise the remote UI is opened once runWithConnection reports a connection.
     */
    val remoteUiClickListener = View.OnClickListener {
        eventTracker!!.log(AnalyticsEvent.REMOTE_UI_TAP)
        val p = printer
        if (p !is PrinterDevice || p.connectionType != 2 || !checkPermission(5500)) {
            val current = printer
            if (current !is PrinterDevice) {
                showPrinterInfo()
            } else {
                runWithConnection(current, RemoteUiConnectedCallback(this), 4, false, true)
            }
        }
    }

    /**
     * The tap is logged even when there is no manual URI. It then opens webManualUri externally as
     * a new task through startWithHelper.
     */
    val webManualClickListener = View.OnClickListener {
        val logger = UsageLogger.getInstance()
        ActionLogger.log(printer, logger, "ShowPrinterSettingGuide", 1)
        AnalyticsTracker.logEvent("printer_manual_tap", printer)
        eventTracker!!.log(AnalyticsEvent.WEB_MANUAL_TAP)
        if (webManualUri == null) return@OnClickListener
        val intent = Intent("android.intent.action.VIEW", webManualUri)
        val helper = ActivityLaunchHelper().apply {
            isNewTask = true
            isExternal = true
        }
        startWithHelper(intent, helper, "LaunchBrowser")
    }

    /**
     * Unlike the web manual entry, the INK_INFO_TAP event is logged only when inkUri exists.
     */
    val inkInfoClickListener = View.OnClickListener {
        val logger = UsageLogger.getInstance()
        ActionLogger.log(printer, logger, "ShowPrinterSettingInkInfo", 1)
        AnalyticsTracker.logEvent("printer_ink_info_tap", printer)
        if (inkUri == null) return@OnClickListener
        eventTracker!!.log(AnalyticsEvent.INK_INFO_TAP)
        val intent = Intent("android.intent.action.VIEW", inkUri)
        val helper = ActivityLaunchHelper().apply {
            isNewTask = true
            isExternal = true
        }
        startWithHelper(intent, helper, "LaunchBrowser")
    }

    /**
     * Builds the eID URL from the OS version, device code, pdrID, the pdrNames entry for that
     * pdrID, and hriID (or "0" when it is empty). A protocolGettingStatus of 0 opens the URL at
     * once. Otherwise, if there is no XML status, or if the XML has an eID base URL, EidUrlTask
     * runs on a new thread with a Handler on this (UI) thread. Only XML without a base URL opens
     * the fixed URL directly.
     */
    val eidLinkClickListener = View.OnClickListener {
        val p = printer
        if (p !is PrinterDevice) return@OnClickListener
        val modelName = p.modelName
        val pdrID = p.pdrID
        val hriID = p.hriID
        val osVersion = AppInfo.osVersion()
        val dev = AppInfo.deviceCode(modelName)
        val urlTemplate = "http://redirect.example/rd.cgi?FNC=_EID_PDR&CHA=CPIS&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&mdl=%s&low=0&out=0&ac=0&srcmdl=e&resid=%s&hriid=%s"
        val formatted = String.format(urlTemplate, osVersion, dev, pdrID, dev, AppInfo.pdrNames[pdrID] as String?, if (TextUtils.isEmpty(hriID)) "0" else hriID)
        val uri = Uri.parse(formatted)
        eventTracker!!.log(AnalyticsEvent.EID_LINK_TAP)
        ScreenTracker.get().count("ShowPrinterSettingEID", p.modelName, 1L)
        AnalyticsTracker.logEvent("printer_eid_link_tap", printer)
        if (p.protocolGettingStatus == 0) {
            launchBrowser(this, uri)
            return@OnClickListener
        }
        val xml = p.xmlStatusDevice
        if (xml == null) {
            val handler = Handler()
            Thread(EidUrlTask(this, handler, p, uri)).start()
            return@OnClickListener
        }
        if (CLSSUtility.CLSSGetEidBaseUrl(xml).baseUrl != null) {
            val handler = Handler()
            Thread(EidUrlTask(this, handler, p, uri)).start()
            return@OnClickListener
        }
        launchBrowser(this, uri)
    }

    /**
     * Uses the same permission gate as the remote UI entry. A printer that is not a PrinterDevice
     * opens the agreement screen with only fromTouch set, so no result is requested. A
     * PrinterDevice first goes through runWithConnection.
     */
    val romAgreeClickListener = View.OnClickListener {
        val p = printer
        if (p !is PrinterDevice || p.connectionType != 2 || !checkPermission(5500)) {
            val logger = UsageLogger.getInstance()
            ActionLogger.log(printer, logger, "ShowPrinterSettingPLI", 1)
            AnalyticsTracker.logEvent("printer_setting_pli_tap", printer)
            val pp = printer
            if (pp !is PrinterDevice) {
                openAgreeRomInfo(false, true, false, false, false, false)
            } else {
                runWithConnection(pp, RomAgreeConnectedCallback(this), 4, false, true)
            }
        }
    }

    /**
     * Does nothing for a printer that is not a PrinterDevice. The maintenance callback runs only
     * after the same connectionType and permission gate and a successful connection.
     */
    val maintenanceClickListener = View.OnClickListener {
        val p = printer as? PrinterDevice ?: return@OnClickListener
        eventTracker!!.log(AnalyticsEvent.MAINTENANCE_TAP)
        if (p.connectionType != 2 || !checkPermission(5500)) {
            runWithConnection(p, MaintenanceConnectedCallback(this), 4, false, true)
        }
    }

    /**
     * After the connection succeeds, logs the tap and starts RegistrationLauncher with 6 and
     * menuListener. The flags passed to runWithConnection are the reverse of those used by the
     * remote UI entry.
     */
    val cloudRegisterClickListener = View.OnClickListener {
        val p = printer as? PrinterDevice ?: return@OnClickListener
        eventTracker!!.log(AnalyticsEvent.CLOUD_REGISTRATION_TAP)
        runWithConnection(p, object : BaseActivity.ConnectionCallback {
            override fun onConnected() {
                val logger = UsageLogger.getInstance()
                ActionLogger.log(printer, logger, "ShowPrinterSettingCloudRegister", 1)
                AnalyticsTracker.logEvent("printer_cloud_register_tap", printer)
                if (printer is PrinterDevice) {
                    RegistrationLauncher().launch(this@PrinterFunctionMenuActivity, 6, menuListener)
                }
            }
        }, 4, true, false)
    }

    /**
     * The tap is logged before the type check, so printer!! throws if no printer is set. For a
     * PrinterDevice, a successful connection sets the referrer to 100 and enters startPliFlow.
     */
    val ikkyuClickListener = View.OnClickListener {
        val logger = UsageLogger.getInstance()
        logger.countEvent("ShowPrinterSettingServiceRegistration", UsageLogger.printerKey(printer), 1)
        logger.flush()
        val bundle = Bundle()
        bundle.putString("printer_name", printer!!.modelName)
        bundle.putString("type", "PrinterSettings")
        AnalyticsTracker.logBundle("printer_ikkyu_tap", bundle)
        ScreenTracker.get().count("StartServiceRegistrationFromButton", printer!!.modelName, 1L)
        eventTracker!!.log(AnalyticsEvent.IKKYU_TAP)
        AnalyticsTracker.logEvent("ikkyu_registration_start_button", printer)
        val p = printer as? PrinterDevice ?: return@OnClickListener
        runWithConnection(p, object : BaseActivity.ConnectionCallback {
            override fun onConnected() {
                ikkyuReferrer = 100
                startPliFlow(this@PrinterFunctionMenuActivity, this@PrinterFunctionMenuActivity, printer as PrinterDevice)
            }
        }, 4, true, false)
    }

    val networkSettingClickListener = View.OnClickListener {
        val logger = UsageLogger.getInstance()
        ActionLogger.log(printer, logger, "ShowPrinterSettingEdit", 1)
        // The setup guide receives a copy of this activity's intent made by IntentHelper.create,
        // then its class is changed.
        val intent = IntentHelper.create(getIntent())
        AnalyticsTracker.logEvent("printer_check_change_tap", printer)
        intent.setClass(this, IJPrinterSetupNetworkSettingGuideActivity::class.java)
        startActivity(intent)
    }

    /**
     * Acts only for an IjCsPrinterExtension. A showing alert is dismissed and then shown again.
     * Because dismissal does not clear the field, the same dialog object is reused until onPause
     * drops it.
     */
    val wirelessSettingClickListener = View.OnClickListener {
        if (printer !is IjCsPrinterExtension) return@OnClickListener
        val logger = UsageLogger.getInstance()
        ActionLogger.log(printer, logger, "ShowPrinterSettingWirelessSetting", 1)
        val p = printer as IjCsPrinterExtension
        if (dialog != null && dialog!!.isShowing) dialog!!.dismiss()
        if (dialog == null) {
            val infrastructureMessage = getString(R.string.n166_1_lead_to_setup_infra)
            dialog = AlertDialogBuilder(this)
                .setTitle(null)
                .setMessage(infrastructureMessage)
                .setPositiveButton(R.string.n166_5_configure, InfraConfigureListener(this, p))
                .setNegativeButton(R.string.n166_6_later, InfraLaterListener(this))
                .create()
        }
        dialog!!.show()
    }

    /**
     * After the connection succeeds, hands over to startServiceRegistration. That may first open
     * the agreement screen or show dialog 5.
     */
    val connectIdClickListener = View.OnClickListener {
        ScreenTracker.get().count("ShowPrinterSettingConnectID", printer!!.modelName, 1L)
        AnalyticsTracker.logEvent("printer_connect_id_tap", printer)
        val p = printer
        if (p !is PrinterDevice) return@OnClickListener
        val callback = object : BaseActivity.ConnectionCallback {
            override fun onConnected() {
                startServiceRegistration()
            }
        }
        runWithConnection(p, callback, 4, true, false)
    }

    /**
     * The URL has three OS and model pairs, with spaces in the model written as %20, and pdrID as
     * RES. The launch uses a default ActivityLaunchHelper, without the new-task and external flags
     * the other browser launches set.
     */
    val movieClickListener = View.OnClickListener {
        val p = printer as PrinterDevice
        MovieAssistLogger.log(p, UsageLogger.getInstance(), "ShowMoreMovieAssist", 1)
        val base = "http://redirect.example/rd.cgi?FNC=CPIS_MANUAL&CHA=LOADPAPER&OSV=%s&DEV=%s&RES=%s&CNM_SEP=1&OSV=%s&DEV=%s&CNM_SEP=0&OSV=%s&DEV=%s"
        val osVer = AppInfo.osVersion()
        val model1 = p.modelName.replace(" ", "%20")
        val pdrID = p.pdrID
        val osVer2 = AppInfo.osVersion()
        val model2 = p.modelName.replace(" ", "%20")
        val osVer3 = AppInfo.osVersion()
        val model3 = p.modelName.replace(" ", "%20")
        val url = String.format(base, osVer, model1, pdrID, osVer2, model2, osVer3, model3)
        val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
        startWithHelper(intent, ActivityLaunchHelper(), "LaunchBrowser")
    }

    val paperManualClickListener: View.OnClickListener = androidx.navigation.HomeCustomizeClickListener(this)

    // --- Menu helper ---
    fun addMenuItem(
        container: LinearLayout,
        iconResId: Int,
        textResId: Int,
        arrowResId: Int,
        mainClick: View.OnClickListener,
        accessibilityDelegate: View.OnClickListener?
    ) {
        // Inflates one row and appends it to the container. A negative icon or arrow id hides that
        // image. The arrow's listener is cleared, and the click listener is set only on
        // item_background. accessibilityDelegate is not used.
        val layout = layoutInflater.inflate(R.layout.function_item_printer_menu, null) as ConstraintLayout
        layout.findViewById<ImageView>(R.id.icon)?.also {
            if (iconResId < 0) it.visibility = View.GONE else {
                it.visibility = View.VISIBLE
                it.setImageResource(iconResId)
            }
        }
        layout.findViewById<TextView>(R.id.text)?.setText(textResId)
        layout.findViewById<ImageView>(R.id.icon_right)?.also {
            if (arrowResId < 0) it.visibility = View.GONE else {
                it.visibility = View.VISIBLE
                it.setImageResource(arrowResId)
                it.setOnClickListener(null)
            }
        }
        layout.findViewById<View>(R.id.item_background).setOnClickListener(mainClick)
        container.addView(layout)
        layout.isEnabled = true
    }

    /**
     * Accepts only slots 1 to 3 and throws for any other value. updateMenuItems passes a running
     * count over map1, which has exactly three keys, so the count stays in range.
     */
    fun setMainFunctionArea(area: Int, iconId: Int, textId: Int, listener: View.OnClickListener) {
        when (area) {
            1 -> bindMainFunction(mainIconLeft!!, mainTextLeft!!, iconId, textId, listener)
            2 -> bindMainFunction(mainIconCenter!!, mainTextCenter!!, iconId, textId, listener)
            3 -> bindMainFunction(mainIconRight!!, mainTextRight!!, iconId, textId, listener)
            else -> throw IllegalArgumentException("Area Number is illegal value.")
        }
    }

    /**
     * Casts the printer to PrinterDevice, so it throws for any other type. It uses 5 for
     * runWithConnection where the menu taps use 4, then enters startPliFlow.
     */
    fun startIkkyuRegistration() {
        runWithConnection(printer as PrinterDevice, object : BaseActivity.ConnectionCallback {
            override fun onConnected() {
                startPliFlow(this@PrinterFunctionMenuActivity, this@PrinterFunctionMenuActivity, printer as PrinterDevice)
            }
        }, 5, true, false)
    }

    // --- UI update helpers ---
    fun updateMenuItems() {
        // Rebuilds the whole screen from the current printer: icon, name, the three main slots and
        // the list. The other flows call it again after the printer or its state changes, so it
        // first clears what an earlier call added.
        val iconView = findViewById<ImageView>(R.id.printer_setting_printer_icon)
        iconView.setImageResource(PrinterIcons.get(printer))
        val nameView = findViewById<TextView>(R.id.id_printer_setting_printer_name)
        if (nameView != null) {
            val p = printer
            if (p != null) nameView.text = p.modelName else nameView.text = getString(R.string.n32_1_none)
        }
        val modelName = printer?.modelName
        var hri: String? = null
        var pdr: String? = null
        val current = printer
        if (current is PrinterDevice) {
            pdr = current.pdrID
            hri = current.hriID
        }
        // The name block above copes with a null printer, but from here on the printer must be
        // non-null.
        val c = printer!!
        // map1 feeds the main slots and map2 feeds the list. Both are LinkedHashMaps, so insertion
        // order, not the order of the when branches, decides the layout. Example: REMOTE_UI false,
        // MAINTENANCE true, WEB_MANUAL true puts maintenance on the left and the manual in the
        // center.
        val map1 = LinkedHashMap<String, Boolean>()
        if (c is PrinterDevice) {
            map1["REMOTE_UI"] = c.hasRemoteUi && !c.ipAddress.isNullOrEmpty()
        } else {
            map1["REMOTE_UI"] = false
        }
        map1["MAINTENANCE"] = c is PrinterDevice && c.getRemoteUiUrlParts(1) != null
        map1["WEB_MANUAL"] = c is PrinterDevice && c.modelName != null && c.webManualSupport && !c.pdrID.isNullOrEmpty()
        val map2 = LinkedHashMap<String, Boolean>()
        // Always false, so its empty branch below never adds a row.
        map2["PRINTER_SUBSCRIPTION"] = false
        map2["INK_INFO"] = c is CanonPrinter && c.modelName != null && c.webManualSupport
        var eidLink = false
        // The cast to PrinterDevice also covers printers that match only through the CLSS
        // large-format check. The link needs a model name and a pdrNames entry for the pdrID.
        if (c is EidPrinter || CLSSUtility.CLSSIsSupportedEidAndArsLargeFormatPrinter(c.modelName)) {
            val eidPrinter = c as PrinterDevice
            val eidModelName = eidPrinter.modelName
            val hasPdrName = AppInfo.pdrNames.containsKey(eidPrinter.pdrID)
            eidLink = eidModelName != null && hasPdrName
        }
        map2["EID_LINK"] = eidLink
        map2["PRINTER_WIRELESS_SETTING"] = c is IjCsPrinterExtension && c.isEasyRegistration && PrinterCapabilities.isWirelessSettable(c as PrinterDevice)
        map2["ROM_AGREE"] = c is PrinterDevice && c.modelName != null && (c.pliAgreementType != 0 || c.pliAgreement != 65535)
        map2["CONNECT_ID"] = PrinterCapabilities.isConnectIdSupported(c)
        // Mutually exclusive with CONNECT_ID. Cloud registration is offered only when connect ID
        // is not supported and the printer has a URL part for 6.
        map2["CLOUD_REGISTRATION"] = !PrinterCapabilities.isConnectIdSupported(c) && c is PrinterDevice && c.getRemoteUiUrlParts(6) != null
        map2["NETWORK_SETTING"] = if (c is PrinterDevice) c.networkSettingsSupport else false
        map2["IKKYU"] = PrinterCapabilities.isIkkyuSupported(c)
        var paperManual = false
        if (c is IjCsPrinterExtension) {
            val extension = IjCsPrinterExtension.cast(c)
            paperManual = extension.webManualSupport && !extension.isImagePrografPrinter
        }
        map2["PAPER_SETTING_MANUAL"] = paperManual
        map2["PAPER_SETTING_MANUAL_LF"] = c is CanonPrinter
        val listLayout = findViewById<LinearLayout>(R.id.id_printer_setting_list)
        // The hide-all and removeAllViews steps make repeated calls idempotent. Without them, rows
        // would pile up and old slots would stay visible.
        mainIconLeft!!.visibility = View.GONE
        mainTextLeft!!.visibility = View.GONE
        mainIconCenter!!.visibility = View.GONE
        mainTextCenter!!.visibility = View.GONE
        mainIconRight!!.visibility = View.GONE
        mainTextRight!!.visibility = View.GONE
        listLayout.removeAllViews()
        var mainFunctionCount = 0
        for ((key, value) in map1) {
            if (!value) continue
            mainFunctionCount++
            when (key) {
                "WEB_MANUAL" -> {
                    val val1 = AppInfo.osVersion()
                    val val2 = AppInfo.deviceCode(modelName)
                    // %% in the format string produces a literal percent, so the URL ends in %2F
                    // followed by the path.
                    webManualUri = Uri.parse(String.format("http://redirect.example/rd.cgi?FNC=PPS_HELP&CHA=PPS2&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&OSV=%s&DEV=%s&CTN=CNT%%2FTop_s.html",
                        val1, val2, pdr, val1, val2))
                    setMainFunctionArea(mainFunctionCount, R.drawable.btn_web_manual_selector, R.string.n54_6_manual, webManualClickListener)
                }
                "MAINTENANCE" -> setMainFunctionArea(mainFunctionCount, R.drawable.btn_maintenance_selector, R.string.n104_1_maintenance_title, maintenanceClickListener)
                "REMOTE_UI" -> setMainFunctionArea(mainFunctionCount, R.drawable.btn_printer_info_selector, R.string.n54_1_remote_ui, remoteUiClickListener)
                else -> throw IllegalStateException("Illegal function state.")
            }
        }
        // Dividers follow the slot count. With 0 or 1 entries none is shown, with 2 the left one,
        // and with 3 both.
        if (mainFunctionCount == 0 || mainFunctionCount == 1) {
            findViewById<View>(R.id.partition_left).visibility = View.GONE
            findViewById<View>(R.id.partition_right).visibility = View.GONE
        } else if (mainFunctionCount == 2) {
            findViewById<View>(R.id.partition_left).visibility = View.VISIBLE
            findViewById<View>(R.id.partition_right).visibility = View.GONE
        } else {
            findViewById<View>(R.id.partition_left).visibility = View.VISIBLE
            findViewById<View>(R.id.partition_right).visibility = View.VISIBLE
        }

        for ((key, value) in map2) {
            if (!value) continue
            when (key) {
                "EID_LINK" -> addMenuItem(listLayout, R.drawable.vid0005_menuicon_eid, R.string.n54_7_eid2, R.drawable.vid0004_actionicon_outapp, eidLinkClickListener, null)
                "CLOUD_REGISTRATION" -> addMenuItem(listLayout, R.drawable.vid0005_menuicon_cloud, R.string.n104_2_ijco_regist_title, R.drawable.vid0004_actionicon_outapp, cloudRegisterClickListener, null)
                "PRINTER_SUBSCRIPTION" -> {
                }
                "PRINTER_WIRELESS_SETTING" -> addMenuItem(listLayout, R.drawable.vid0005_menuicon_wireless_setting, R.string.n166_3_printer_wireless_setting, R.drawable.vid0005_actionicon_inapp, wirelessSettingClickListener, null)
                "CONNECT_ID" -> addMenuItem(listLayout, R.drawable.vid0005_menu_icon_connect_id, R.string.n33_1_connect_id_title, R.drawable.vid0005_actionicon_inapp, connectIdClickListener, null)
                "NETWORK_SETTING" -> addMenuItem(listLayout, R.drawable.vid0005_menuicon_ap, R.string.n67_1_network_setting, R.drawable.vid0005_actionicon_inapp, networkSettingClickListener, null)
                "IKKYU" -> {
                    // Rows are added only when a title resolves. A printer that is not a
                    // PrinterDevice, or a serviceType of 0, adds no row even though IKKYU is
                    // enabled.
                    var agreementTitle = -1
                    val p2 = printer
                    if (p2 is PrinterDevice) {
                        val printerPdrID = p2.pdrID
                        val hasWebService = p2.pliAgreementType == 2
                        val supportIkkyu = p2.isSupportIkkyu
                        // 1: Japanese member services, 2: regional service, 0: none
                        val serviceType = if (printerPdrID == "1") {
                            if (supportIkkyu) 1 else 0
                        } else if (if (printerPdrID == "3" || printerPdrID == "B") hasWebService
                            else printerPdrID == "4" && (hasWebService || supportIkkyu)) {
                            2
                        } else {
                            0
                        }
                        agreementTitle = if (serviceType == 1) {
                            R.string.n104_5_member_services_jp
                        } else if (serviceType == 2) {
                            val pdrIDVal = p2.pdrID
                            if ("3" == pdrIDVal) R.string.n104_6_subscription
                            else if ("B" == pdrIDVal) R.string.auto_replenishment_service
                            else R.string.n104_5_member_services
                        } else {
                            -1
                        }
                    }
                    if (agreementTitle != -1) {
                        addMenuItem(listLayout, R.drawable.vid0005_menuicon_irs, agreementTitle, R.drawable.vid0004_actionicon_outapp, ikkyuClickListener, null)
                    }
                }
                "PAPER_SETTING_MANUAL_LF" -> addMenuItem(listLayout, R.drawable.vid0004_menuicon_faq, R.string.n65_7_lfp_movie, R.drawable.vid0004_actionicon_outapp, movieClickListener, null)
                "PAPER_SETTING_MANUAL" -> addMenuItem(listLayout, R.drawable.vid0004_menuicon_faq, R.string.n2001_link_to_set_paper_manual, R.drawable.vid0004_actionicon_outapp, paperManualClickListener, null)
                "ROM_AGREE" -> {
                    var titleRes = R.string.n54_4_rom_gather_agree
                    var iconRes = R.drawable.vid0005_menuicon_pli
                    val p2 = printer
                    // An agreement type of 2 swaps the ROM agreement title and icon for the web
                    // service setting ones. The row and its listener stay the same.
                    if (p2 is PrinterDevice && p2.pliAgreementType == 2) {
                        titleRes = R.string.n104_3_web_service_setting
                        iconRes = R.drawable.vid0005_menuicon_web
                    }
                    addMenuItem(listLayout, iconRes, titleRes, R.drawable.vid0005_actionicon_inapp, romAgreeClickListener, null)
                }
                "INK_INFO" -> {
                    val s1 = AppInfo.osVersion()
                    val s2 = AppInfo.deviceCode(modelName)
                    // The ink URL carries the pdr and hri values read at the top of this method,
                    // alongside the OS version and device code.
                    inkUri = Uri.parse(String.format("http://redirect.example/rd.cgi?FNC=PPS_INK&CHA=PPS2&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&OSV=%s&DEV=%s&HRI=%s",
                        s1, s2, pdr, s1, s2, hri))
                    addMenuItem(listLayout, R.drawable.vid0005_menuicon_ink, R.string.n54_3_ink_type_information, R.drawable.vid0004_actionicon_outapp, inkInfoClickListener, null)
                }
                else -> throw IllegalStateException("Illegal function state.")
            }
        }
    }

    /**
     * Only the icon receives the listener. The text below it is not clickable.
     */
    fun bindMainFunction(icon: ImageView, text: TextView, resId: Int, textId: Int, listener: View.OnClickListener) {
        icon.setImageResource(resId)
        text.setText(textId)
        icon.setOnClickListener(listener)
        icon.visibility = View.VISIBLE
        text.visibility = View.VISIBLE
    }

    fun initViews() {
        // Sets the content view and rebinds every view reference. Anything held from an earlier
        // layout is stale after this call.
        setContentView(R.layout.activity_printer_function_menu)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.gl_DeviceDetail)
        setSupportActionBar(toolbar)
        findViewById<View>(R.id.close_button).setOnClickListener {
            exitWithAnimation()
        }
        mainIconLeft = findViewById(R.id.printer_main_function_icon_left)
        mainTextLeft = findViewById(R.id.printer_main_function_text_left)
        mainIconCenter = findViewById(R.id.printer_main_function_icon_center)
        mainTextCenter = findViewById(R.id.printer_main_function_text_center)
        mainIconRight = findViewById(R.id.printer_main_function_icon_right)
        mainTextRight = findViewById(R.id.printer_main_function_text_right)
        inkStatusArea = findViewById(R.id.ink_status_area)
        val webView = findViewById<WebView>(R.id.ink_status_view)
        val source = InkStatusSource(MyApplication.getAppContext())
        // When the controller reports the ink status as hidden, the whole ink area is collapsed.
        val listener = object : InkStatusController.InkStatusListener {
            override fun onHidden() {
                inkStatusArea!!.visibility = View.GONE
            }
        }
        inkStatusController = InkStatusController(webView, source, listener)
    }

    // --- Connection flow ---
    fun startPliAgreement(target: Printer?, sendPli: Boolean, fullAgreement: Boolean) {
        // Only a target that is a PrinterDevice is handled, but the agreement type is read from
        // the activity's printer. Nothing starts unless that type is 2. fullAgreement selects
        // agreement type 3, otherwise 2. The result comes back asynchronously through
        // agreementCallback.
        if (target is PrinterDevice) {
            val pliAgreementType = (printer as PrinterDevice).pliAgreementType
            var agreementType = 2
            if (pliAgreementType == 2) {
                pliSendPending = sendPli
                if (fullAgreement) {
                    agreementType = 3
                }
                pendingAgreementType = agreementType
                agreementManager.start(agreementType, target, agreementCallback)
            }
        }
    }

    /**
     * Reloads the stored printer and starts an online check whose result reaches MenuHandler as a
     * message with what set to messageType (1 or 5 here). A PrinterDevice with connectionType 2 is
     * skipped when canUseNetwork returns false.
     */
    fun connectPrinter(messageType: Int) {
        val loaded = printerRepository!!.get()
        printer = loaded
        if (loaded is PrinterDevice && loaded.connectionType == 2 && !canUseNetwork()) {
            return
        }
        val listener = object : BaseActivity.OnlineCheckCallback {
            // A non-null result replaces the current printer. The message's
            // "MESSAGE_KEY_IS_ONLINE" flag records whether a printer came back.
            override fun onOnlineChecked(p2: Printer?) {
                if (p2 != null) {
                    printer = p2
                }
                val msg = messageHandler.obtainMessage(messageType)
                val bundle = Bundle()
                bundle.putBoolean("MESSAGE_KEY_IS_ONLINE", p2 != null)
                msg.data = bundle
                messageHandler.sendMessage(msg)
            }
        }
        // When checkOnlineState returns false, no message is sent from here and the menu is
        // refreshed directly.
        if (!checkOnlineState(printer, listener)) {
            updateMenuItems()
        }
    }

    fun openAgreeRomInfo(
        skipCheckIkkyu: Boolean,
        fromTouch: Boolean,
        showQuestionnaire: Boolean,
        registerForIkkyu: Boolean,
        fromIkkyuButton: Boolean,
        forConnectId: Boolean
    ) {
        // Guard against starting the registration agreement twice. Calls without registerForIkkyu
        // are never blocked.
        if (registerForIkkyu) {
            if (launchingRegistration) return
            launchingRegistration = true
        }
        val intent = IntentHelper.create(getIntent())
        intent.setClass(this, AgreeROMInfoActivity::class.java)
        intent.putExtra("unknown.agree.info", skipCheckIkkyu)
        intent.putExtra("from.touch", fromTouch)
        intent.putExtra("show.questionnaire", showQuestionnaire)
        intent.putExtra("from.ikkyu.button", fromIkkyuButton)
        intent.putExtra("from.connect.id.process", forConnectId)
        // The request code follows a fixed priority: showQuestionnaire gives 2, then
        // fromIkkyuButton gives 3, then forConnectId gives 6. Without any of them the screen
        // starts without a result, and onActivityResult is not involved.
        when {
            showQuestionnaire -> startActivityForResult(intent, 2)
            fromIkkyuButton -> startActivityForResult(intent, 3)
            forConnectId -> startActivityForResult(intent, 6)
            else -> startActivity(intent)
        }
    }

    fun showPrinterInfo() {
        val logger = UsageLogger.getInstance()
        ActionLogger.log(printer, logger, "ShowPrinterSettingInfo", 1)
        AnalyticsTracker.logEvent("printer_info_tap", printer)
        // Opens the printer info screen through RegistrationLauncher with 9 and menuListener.
        RegistrationLauncher().launch(this, 9, menuListener)
    }

    /**
     * The connect-ID entry point. With notifications disabled, dialog 5 is shown. With a usage
     * mode other than 1, the agreement screen opens for the connect-ID process (request 6) and
     * onActivityResult comes back here on OK. Only mode 1 reaches ConnectionViewModel.
     */
    fun startServiceRegistration() {
        val p = printer
        if (p !is PrinterDevice) return
        if (!NotificationStore.isEnabled(this)) {
            showDialog(5)
            return
        }
        if (UsageLogger.getInstance().getMode() != 1) {
            openAgreeRomInfo(false, true, false, false, false, true)
            return
        }
        connectionViewModel!!.start(p, menuListener, WebServiceCallback(this, p))
    }

    fun launchIkkyu(url: String) {
        try {
            // When no app can handle the VIEW intent, AppNotFoundDialog is shown instead of the
            // exception escaping.
            startWithHelper(Intent("android.intent.action.VIEW", Uri.parse(url)), ActivityLaunchHelper(), "LaunchIkkyu")
        } catch (e: ActivityNotFoundException) {
            BaseActivity.AppNotFoundDialog().show(supportFragmentManager, "dialog")
        }
    }

    inner class ConnectionResultCallback : AgreementManager.AgreementCallback {
        /**
         * Returns without doing anything once the activity is finishing. Otherwise the result is
         * posted to the UI thread and the manager is released right after posting.
         */
        override fun onResult(result: Int) {
            if (isFinishing) return
            runOnUiThread(ConnectionResultTask(result))
            agreementManager.release()
        }

        inner class ConnectionResultTask(val result: Int) : Runnable {
            override fun run() {
                // Result 0 is success. The apparatus name and the pending agreement type are
                // written to the printer and the menu listener is updated. Then each pending
                // follow-up runs and is cleared: the PLI send leads to connectPrinter(5) and the
                // connect ID to requestConnectId.
                if (result == 0) {
                    if (pliSendPending) {
                        ScreenTracker.get().count("SendPliSetting", printer!!.modelName, 1L)
                        AnalyticsTracker.logEvent("ikkyu_pli_send", printer)
                    }
                    (printer as PrinterDevice).updateConnectedApparatusName(this@PrinterFunctionMenuActivity)
                    (printer as PrinterDevice).setPliAgreement(pendingAgreementType)
                    menuListener.update(printer)
                    if (pliSendPending) {
                        pliSendPending = false
                        connectPrinter(5)
                    }
                    if (connectIdPending) {
                        connectIdPending = false
                        requestConnectId()
                    }
                } else if (result == 1) {
                    // Result 1 closes every dialog. removeDialog dismisses a showing dialog and
                    // ignores an id that was never shown; the block still swallows exceptions.
                    try {
                        removeDialog(1)
                        removeDialog(3)
                        removeDialog(4)
                        removeDialog(5)
                        removeDialog(6)
                        removeDialog(7)
                    } catch (e: Exception) {
                        // ignore
                    }
                } else {
                    // Any other result counts as failure. Dialog 7 appears only when a PLI send or
                    // a connect ID was waiting, and both flags are cleared.
                    if (pliSendPending) {
                        ScreenTracker.get().count("FailedToSendPliSetting", printer!!.modelName, 1L)
                        AnalyticsTracker.logError("ikkyu_registration_fail", "send_pli_setting")
                    }
                    if (pliSendPending || connectIdPending) {
                        connectIdPending = false
                        pliSendPending = false
                        showDialog(7)
                    }
                }
            }
        }
    }

    // --- Handler ---
    class MenuHandler(activity: PrinterFunctionMenuActivity) : Handler() {
        var activityRef: WeakReference<PrinterFunctionMenuActivity>
        var active = true
        var pendingMessage = -1
        var pendingOnlineState = false

        init {
            this.activityRef = WeakReference(activity)
        }

        /**
         * Only types 1 and 5 are handled. When offline, type 5 is reported as an IP resolution
         * failure and passed to handleDisconnected with a freshly loaded printer, while type 1
         * only refreshes the menu. When online, type 5 resolves the IP on a new thread. Online
         * type 1 runs the agreement routing below.
         */
        fun handleConnectResult(msg: Int, online: Boolean) {
            if (msg != 1 && msg != 5) {
                return
            }
            val activity = activityRef.get() ?: return
            activity.updateMenuItems()
            if (!online) {
                if (msg == 5) {
                    ScreenTracker.get().count("FailedToResolveIp", activity.printer!!.modelName, 1L)
                    AnalyticsTracker.logError("ikkyu_registration_fail", "resolve_ip")
                }
                if (msg != 1) {
                    activity.handleDisconnected(PrinterInfoLoader(activity).get())
                }
            } else if (msg != 1) {
                if (msg == 5) {
                    val current = activity.printer
                    Thread(ResolveIpTask(activity, Handler(), current)).start()
                }
            } else {
                // Routing uses a printer freshly loaded from storage rather than activity.printer.
                val printer = PrinterInfoLoader(MyApplication.getAppContext()).get()
                if (activity.needsInkStatusUpdate) {
                    activity.inkStatusController!!.update(printer)
                    activity.needsInkStatusUpdate = false
                }
                // 0, 1: agreement screen, 2: questionnaire, 4, 5: PLI agreement, 3: nothing
                var dest = 3
                if (printer is PrinterDevice) {
                    val agreementType = printer.pliAgreementType
                    // For agreement types 0 and 1, only a pliAgreement of 1 opens the agreement
                    // screen. Any other value leaves dest at 3, and nothing happens.
                    if (agreementType == 0 || agreementType == 1) {
                        if (printer.pliAgreement == 1) {
                            dest = 0
                        }
                    } else if (agreementType == 2) {
                        val updated = printer.updateConfigPrintDevice(16)
                        if (updated) {
                            val isAgreement = printer.isWebserviceAgreement()
                            if (isAgreement != 3 && UsageLogger.getInstance().getMode() == 1) {
                                UsageLogger.getInstance().getMode()
                                dest = 4
                            } else if (isAgreement != 65535 && isAgreement != 2 && isAgreement != 3) {
                                if (isAgreement == 1) {
                                    dest = if (UsageLogger.getInstance().getMode() == 2) 5 else 1
                                }
                            } else {
                                // Agreement values 65535, 2 and 3 fall through to the
                                // questionnaire step, which is 2 (show) or 3 (nothing).
                                dest = getQuestionnaireStep(printer)
                            }
                        }
                    }
                }
                when (dest) {
                    0 -> activity.openAgreeRomInfo(true, false, false, true, false, false)
                    1 -> activity.openAgreeRomInfo(true, false, true, true, false, false)
                    2 -> showQuestionnaire(printer, activity)
                    4 -> activity.startPliAgreement(printer, false, true)
                    5 -> activity.startPliAgreement(printer, false, false)
                }
            }
        }

        /**
         * While active, every message is handled at once. While inactive, only type 1 is kept, and
         * a later one overwrites an earlier one. Other types arriving while inactive are dropped.
         */
        override fun handleMessage(msg: Message) {
            val online = msg.data.getBoolean("MESSAGE_KEY_IS_ONLINE")
            if (active) {
                handleConnectResult(msg.what, online)
            } else if (msg.what == 1) {
                pendingMessage = msg.what
                pendingOnlineState = online
            }
        }

        companion object {
            @JvmStatic
            fun getQuestionnaireStep(c: PrinterDevice): Int {
                if (c.pliRecordType != 2) return 3
                if (c.pliQuestionnaireType != 2) return 3
                return when (c.isQuestionnaireState()) {
                    2, 3 -> {
                        c.setQuestionnaireReject(false)
                        c.setQuestionnaireResult(null)
                        3
                    }
                    1 -> 2
                    else -> 3
                }
            }

            @JvmStatic
            fun showQuestionnaire(
                a: Printer?,
                activity: PrinterFunctionMenuActivity?
            ) {
                if (activity == null) return
                if (activity.ikkyuResultPending) return
                val p = a as PrinterDevice
                if (p.isQuestionnaireRejected) {
                    val callback = object : QuestionnaireRejectCallback {
                        override fun onResult(result: Int) {
                            if (result == 0) {
                                (a as PrinterDevice).setQuestionnaireReject(false)
                                (a as PrinterDevice).setQuestionnaireResult(null)
                            }
                        }
                    }
                    QuestionnaireRejectTask(
                        3,
                        p.ipAddress,
                        p.protocolGettingStatus,
                        p.connectionType,
                        callback
                    ).start()
                } else if (p.questionnaireResult != null) {
                    val questionnaireData = p.questionnaireResult
                    val callback = object : QuestionnaireResultCallback {
                        override fun onResult(result: Int) {
                            if (result == 0) {
                                (a as PrinterDevice).setQuestionnaireReject(false)
                                (a as PrinterDevice).setQuestionnaireResult(null)
                            }
                        }
                    }
                    QuestionnaireResultTask(
                        questionnaireData,
                        p.ipAddress,
                        PrinterIdUtil.getDeviceId(p),
                        p.protocolGettingStatus,
                        p.connectionType,
                        callback
                    ).start()
                } else {
                    val intent = Intent(activity, QuestionnaireActivity::class.java)
                    activity.startActivity(intent)
                }
            }
        }
    }

    /**
     * ZERO_CODE is declared here but no code in this class reads it.
     */
    companion object {
        const val ZERO_CODE = 0

        @JvmStatic
        fun launchBrowser(activity: PrinterFunctionMenuActivity, uri: Uri?) {
            val intent = Intent("android.intent.action.VIEW", uri)
            val helper = ActivityLaunchHelper().apply {
                isNewTask = true
                isExternal = true
            }
            activity.startWithHelper(intent, helper, "LaunchBrowser")
        }

        @JvmStatic
        fun startPliFlow(activity: PrinterFunctionMenuActivity, context: Context, c: PrinterDevice) {
            if (!NotificationStore.isEnabled(activity)) {
                activity.showDialog(5)
                return
            }
            // The agreement type comes from the activity's printer, while the agreement check and
            // the PLI agreement use the printer passed as c.
            val type = (activity.printer as PrinterDevice).pliAgreementType
            if (UsageLogger.getInstance().getMode() != 1) {
                activity.openAgreeRomInfo(false, true, false, false, true, false)
                return
            }
            if (type == 2) {
                if (c.isWebserviceAgreement() != 3) {
                    activity.startPliAgreement(c, true, true)
                } else {
                    activity.connectPrinter(5)
                }
            } else {
                activity.connectPrinter(5)
            }
        }
    }
}
