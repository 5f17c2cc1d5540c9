package jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.viewmodel2.RomUpdateViewModel
import app.viewmodel2.LoadingStateViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AlmActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import androidx.recyclerview.widget.RecyclerView
import app.chatbot.ChatbotUiStatusPreference
import app.cpc.ChatbotUiStatusHolder
import app.net.NetUtils
import app.printer.select2.NonCancelableDialogFragment
import app.printer.ui.PrinterListAdapter
import app.printer3.PrinterViewUpdateTask
import app.strings.StringPair
import app.ui.binding.FabLayoutBinding
import app.ui.binding.TabPagerBinding
import app.printer.select2.ErrorCallbackForwarder
import app.printer.select2.ResumeHolder
import app.printer.select2.SearchPrinterClickListener
import app.printer.select2.SelectResultListener
import chat.screen.SwitchAction
import app.viewmodel2.SelectFragmentViewModel
import app.viewmodel2.notifyHomeScreenShowed
import app.function.MonitoringNotificationCommunicationUseCase
import app.widget.AlertDialogHelper
import app.analytics.AnalyticsLogger
import app.wifi.WifiInfoLookup
import app.wifi.WifiPasswordLookup
import app.dialog.AlertDialogBuilder
import app.eula.EulaDetailListener
import app.printer.select2.InAppChatDeclineListener
import app.printer.select2.PrinterPageChangeCallback
import app.printer.select2.PermanentConfirmListener
import app.printer.select2.ReconnectGuideCancelListener
import app.printer.select2.ReconnectGuideNextListener
import app.ui.handlers.ButtonClickListener
import app.ui.handlers.CancelClickListener
import app.ui.handlers.DialogActionClickListener
import app.ui.handlers.DialogClickListener4
import app.webarchive.RemoteUiController
import app.webarchive.SessionHolder
import app.printer.discovery.DiscoveryListener
import app.printer.discovery.SelectConnectTask
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import util.functions.ViewActionLambda
import jp.co.fenrovex.android.cnml.device.CNMLDevice
import jp.co.fenrovex.bsd.ad.SnmpCommLib.SnmpCommunication.SnmpCommunicator
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import printer.Printer
import java.util.Timer
import java.util.TimerTask

/**
 * Home tab of the registered printers. The handlers in app.printer.select2 and its neighbours
 * run its flows; this fragment holds the state they share and the dialogs they open.
 */
class SelectFragment : Fragment() {

    /** The hosting screen. */
    val mainActivity: PrinterConnectActivity
        get() = requireActivity() as PrinterConnectActivity

    /** The printer the current flow works on. */
    @JvmField
    var printer: Printer? = null

    /** The printer picked in the list. */
    var selectedPrinter: Printer? = null

    /** Index of the printer page shown. */
    var currentTabIndex: Int = 0

    /** Columns of the function grid; -1 until the first redraw has counted them. */
    var pendingPageIndex: Int = -1

    var waitDialog: AlertDialog? = null
    var wifiDialog: AlertDialog? = null
    var connectDialog: AlertDialog? = null
    var retryWaitDialog: AlertDialog? = null
    var setupSearchDialog: AlertDialog? = null
    var ssidSetupDialog: DialogFragment? = null

    /** The progress dialog of an update, cleared once it is dismissed. */
    var uiTimer: DialogFragment? = null

    var adminDialogShown: Boolean = false
    var errorShown: Boolean = false
    var dialogPending: Boolean = false
    var waitingForResult: Boolean = false
    var resumeFlowPending: Boolean = false
    var guideShown: Boolean = false
    var abpFailed: Boolean = false
    var wifiSettingPending: Boolean = false

    /** What a reconnection after the setup needs: the printer serial, the setup type and whether the access point info was sent. */
    var printerSerialBytes: ByteArray? = null
    var setupType: Int = 0
    var sentApInfoSuccess: Boolean = false

    /** The Wi-Fi network the phone was on before a setup, and the last one seen. */
    var savedSsidBeforeSetup: String? = null
    var lastSsid: String? = null

    /** Cleared while another flow (copy, enhanced scan) runs over this tab. */
    var isActive: Boolean = true

    /** True until the user has left the tab's first view for another function. */
    private var firstOpen: Boolean = true

    /** The timer that polls the shown printer's status; null when stopped. */
    var pollingTask: Timer? = null

    /** The tab's root view; the function grid (R.id.menu) is looked up in it. */
    lateinit var mRootView: View
    lateinit var recyclerView: RecyclerView

    /** The device the tab last worked with; cleared when the selected printer changes. */
    var connectedDevice: CNMLDevice? = null

    var loadingDialog: AlertDialogHelper? = null
    var searchDialog: AlertDialog? = null
    lateinit var wifiSettingLauncher: ActivityResultLauncher<Intent>
    lateinit var setupResultLauncher: ActivityResultLauncher<Intent>
    var setupFragment: Fragment? = null

    /** Run the reads of the printer's Wi-Fi settings and of its Wi-Fi password. */
    @JvmField
    val permissionTracker = WifiInfoLookup()
    @JvmField
    val sessionTracker = WifiPasswordLookup()

    /** The tab's views: the printer pager, the function label, the badge. */
    lateinit var binding: FabLayoutBinding

    /** The printer pager's rows, one per registered printer. */
    lateinit var mPrinterRegionViewPagerAdapter: PrinterListAdapter

    lateinit var printerListViewModel: SelectFragmentViewModel

    /** Makes [printerListViewModel] on the chatbot UI status stored in preferences. */
    val printerListViewModelFactory: ViewModelProvider.Factory
        get() = SelectFragmentViewModel.ViewModelFactory(ChatbotUiStatusHolder(ChatbotUiStatusPreference(requireContext(), "isChatbotUiAllShown")))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wifiSettingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
        setupResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            SelectResultListener(this).onActivityResult(it)
        }
        // The view model's one-shot events (guides, chat, balloons, dialogs) are handled while the tab is started.
        lifecycleScope.launch { setGuideEventsHandling(this@SelectFragment) }
        // The home screen is shown: the monitoring notifications are brought up to date.
        lifecycleScope.launch { MonitoringNotificationCommunicationUseCase().notifyHomeScreenShowed() }
        // The usage log's consent, confirmation or upload, as the home screen's start.
        AlmActivity.checkLogSending(requireActivity())
    }

    /** The tab's views: the printer pager over the function grid. */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(R.layout.fragment_home, container, false)
        val root = mRootView
        val pager = root.requireViewById<ConstraintLayout>(R.id.printer_pager)
        binding = FabLayoutBinding(root as ConstraintLayout, root.requireViewById<FloatingActionButton>(R.id.fab),
            root.requireViewById<ConstraintLayout>(R.id.content), root.requireViewById<ImageView>(R.id.icon),
            root.requireViewById<TextView>(R.id.label), root.requireViewById<ImageView>(R.id.badge),
            TabPagerBinding(pager, pager.requireViewById<TabLayout>(R.id.tab_layout), pager.requireViewById<ViewPager2>(R.id.view_pager)))
        recyclerView = root.requireViewById(R.id.menu)
        printerListViewModel = SwitchAction(this, 2).invoke() as SelectFragmentViewModel
        // The chatbot balloon starts the chat, its close icon folds it into the badge, the badge opens it again.
        binding.contentLayout.setOnClickListener(DialogClickListener4(this, 1))
        binding.iconView.setOnClickListener(ButtonClickListener(this, 1))
        binding.badgeView.setOnClickListener(CancelClickListener(this, 1))
        setupViewPager()
        binding.includedLayout.viewPager.registerOnPageChangeCallback(PrinterPageChangeCallback(this))
        return mRootView
    }

    /** The printer pager gets a new adapter, with one page per registered printer. */
    fun setupViewPager() {
        mPrinterRegionViewPagerAdapter = PrinterListAdapter().apply {
            listener = ErrorCallbackForwarder().also { it.delegate = this@SelectFragment }
            helper = ResumeHolder(this@SelectFragment)
            viewHoldersByMac = LinkedHashMap()
        }
        binding.includedLayout.viewPager.adapter = mPrinterRegionViewPagerAdapter
    }

    /** Shows [message] with an OK button that only closes it. */
    fun showMessageDialog(message: CharSequence) {
        AlertDialogBuilder(mainActivity).setMessage(message).setPositiveButton(R.string.dialog_ok, null).show()
    }

    /** Opens the menu of the shown printer, after selecting it; with [finish] this screen closes. */
    fun openPrinterSettings(finish: Boolean) {
        mainActivity.printerRepository.connect(printer)
        startActivity(Intent(mainActivity, PrinterFunctionMenuActivity::class.java))
        if (finish) {
            mainActivity.finish()
        }
    }

    /** The ROM update view model shared with the activity; it holds the worker that reads the printer's update configuration. */
    val sharedViewModel: RomUpdateViewModel
        get() = ViewModelProvider(requireActivity())[RomUpdateViewModel::class.java]

    /** The tab's loading and refreshing flags, shared with the activity; null while the tab is not attached. */
    val statusViewModel: LoadingStateViewModel?
        get() = activity?.let { ViewModelProvider(it)[LoadingStateViewModel::class.java] }

    /** Shows the selected printer's page and its functions each time the tab comes back. */
    override fun onResume() {
        super.onResume()
        currentTabIndex = mainActivity.printerRepository.getSelectedIndex()
        printer = mainActivity.printerRepository.getSelectedPrinter()
        refreshOnUiThread()
        // With no printer registered the tab offers the printer search.
        if (printer == null) {
            AlertDialogBuilder(mainActivity).setTitle(R.string.dlg_no_printer_title).setMessage(R.string.dlg_no_printer_message)
                .setPositiveButton(R.string.dlg_no_printer_positive, SearchPrinterClickListener(this, false))
                .setNegativeButton(R.string.dlg_no_printer_negative, null).show()
        }
    }

    /** Redraws the shown printer's page and function grid on the UI thread. */
    fun refreshOnUiThread() {
        mainActivity.runOnUiThread(PrinterViewUpdateTask(2, this))
    }

    /** Reads the shown printer again from the repository, so its page shows its latest status. */
    fun refreshPrinterStatus() {
        printer = mainActivity.printerRepository.getPrinter(currentTabIndex)
    }

    /** Shows the repository's selected printer: its page is picked, read again and redrawn. */
    fun refreshPrinterState() {
        currentTabIndex = mainActivity.printerRepository.getSelectedIndex()
        refreshPrinterStatus()
        refreshOnUiThread()
    }

    /** Redraws the printer pages, so each shows the icon of its printer as the repository now holds it. */
    fun onUpdatePrinterIcon() {
        refreshPrinterStatus()
        mPrinterRegionViewPagerAdapter.notifyDataSetChanged()
    }

    fun logTopScreenOpen() {
        AnalyticsLogger.logScreenView("Top")
    }

    /** Opens the cloud registration page of the printer's web UI (tab 6), as the cloud menu item does once agreed. */
    fun openRegistrationWebPage(printer: Printer) {
        RemoteUiController(mainActivity.printerRepository).attach(mainActivity, 6, true)
    }

    fun dismissConnectingDialog() {
        connectDialog?.dismiss()
        connectDialog = null
    }

    /** Opens the wireless setup for the printer whose access point the phone has joined. */
    fun launchSetupActivity() {
        mainActivity.startSetupWithTarget(3, true)
    }

    /** A dialog this tab waited on has given its result. */
    fun handleFragmentResult() {
        waitingForResult = false
    }

    /** Tells that the printer could not be reached; with [retry] a printer device gets a dialog that connects again. */
    fun showRetryDialog(retry: Boolean) {
        val device = printer
        if (retry && device is PrinterDevice) {
            mainActivity.createRetryDialog(null, device).show()
            return
        }
        AlertDialogBuilder(mainActivity).setMessage(R.string.msg_error_of_connection_check)
            .setPositiveButton(R.string.dialog_ok, null).show()
    }

    /** Tells, from any thread, that the phone could not be put on the printer's access point. */
    fun showSetupFailedDialog() {
        mainActivity.runOnUiThread { showRetryDialog(false) }
    }

    /** Tells that the printer did not answer in time. */
    fun showConnectionTimeoutDialog() {
        showRetryDialog(false)
    }

    /** The reconnect guide after an access-point setup was cancelled: no search runs and the tab shows its printers again. */
    fun onReconnectGuideCanceled() {
        dismissSearchingSsidDialog()
        refreshPrinterState()
    }

    /** Goes on to the next guide for the selected printer once the current one is done. */
    fun proceedToNext() {
        selectedPrinter?.let { printerListViewModel.showGuidesIfNeed(it) }
    }

    fun setFirstOpen(open: Boolean) {
        firstOpen = open
    }

    /** The task of [pollingTask]; [PrinterPollTask.refresh] reads the shown printer at once. */
    var updateTask: PrinterPollTask? = null

    /** Reads the shown printer again from the repository and redraws its page, on the UI thread. */
    inner class PrinterPollTask : TimerTask() {
        override fun run() {
            activity?.runOnUiThread { refresh() } ?: cancel()
        }

        fun refresh() {
            if (isAdded) {
                refreshPrinterStatus()
                refreshOnUiThread()
            }
        }
    }

    /** Polls the shown printer's status every [POLL_INTERVAL_MS] until [stopPollingDevice]. */
    fun startPrinterObserve() {
        stopPollingDevice()
        val task = PrinterPollTask()
        updateTask = task
        pollingTask = Timer(true).apply { schedule(task, POLL_INTERVAL_MS, POLL_INTERVAL_MS) }
    }

    /** Stops polling the printer before another job talks to it. */
    fun stopPollingDevice() {
        pollingTask?.cancel()
        pollingTask = null
    }

    /** Lets a retried flow show its dialogs again. */
    fun resetFlags() {
        errorShown = false
        adminDialogShown = false
    }

    /** Closes the "getting printer information" dialog. */
    fun dismissLoadingDialog() {
        dismissDialogByTag("dialog_fetch")
    }

    /** Shows the "getting printer information" dialog that [dismissLoadingDialog] closes. */
    fun showLoadingDialog() {
        ProgressMessageDialog().show(childFragmentManager, "dialog_fetch")
    }

    /** Shows the "getting printer information" dialog of a registration, which [uiTimer] holds until it is dismissed. */
    fun showPleaseWaitDialog() {
        val dialog = ProgressMessageDialog()
        uiTimer = dialog
        dialog.show(childFragmentManager, "dialog_fetch")
    }

    fun dismissCommunicationDialog() {
        dismissDialogByTag("dialog_communication_printer")
    }

    /** An SNMP communicator from this phone's Wi-Fi address to [printer]. */
    fun createSnmpCommunicator(): SnmpCommunicator =
        SnmpCommunicator(StringPair(printer?.ipAddress, NetUtils.getWifiIpAddress(requireContext())))

    fun dismissSearchingWaitDialog() {
        dismissDialogByTag("dialog_searching_please_wait")
    }

    fun dismissSearchingSsidDialog() {
        dismissDialogByTag("dialog_search")
    }

    fun dismissSetupProgressDialog() {
        dismissDialogByTag("dialog_searching_setup_ssid")
    }

    fun dismissDemandResearchDialog() {
        dismissDialogByTag("dialog_demand_research")
    }

    private fun dismissDialogByTag(tag: String) {
        if (!isAdded) {
            return
        }
        val dialog = childFragmentManager.findFragmentByTag(tag)
        if (dialog is DialogFragment) {
            dialog.dismissAllowingStateLoss()
        }
    }

    /** Asks whether the in-app chat is about [printer]: yes starts the chatbot flow, no tells how to pick another printer. */
    class PrinterConfirmDialog : NonCancelableDialogFragment() {
        lateinit var printer: Printer

        /** The home tab's view model, shared with the parent [SelectFragment]. */
        val viewModelLazy: Lazy<SelectFragmentViewModel> = lazy { ViewActionLambda(this, 3)() as SelectFragmentViewModel }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val baseDialog = super.onCreateDialog(savedInstanceState)
            // A dialog rebuilt by the system has no printer to ask about, so it closes.
            if (!::printer.isInitialized) {
                dismissAllowingStateLoss()
                return baseDialog
            }
            return AlertDialogBuilder(requireActivity())
                .setMessage(getString(R.string.qr_chat_selected_printer_confirm, SelectFragmentViewModel.getPrinterDisplayName(printer)))
                .setPositiveButton(R.string.yes, DialogActionClickListener(this, 2))
                .setNegativeButton(R.string.no, InAppChatDeclineListener(this, requireActivity() as PrinterConnectActivity))
                .create()
        }
    }

    /**
     * Asks whether the phone keeps the settings of the printer's Wi-Fi network; the arguments carry
     * its "ssid" and "authentication". PermanentConfirmListener records the answer.
     */
    class SsidConfirmDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)
            val args = requireArguments()
            val ssid = args.getString("ssid")
            val checkBox = CheckBox(requireActivity())
            checkBox.setText(R.string.select_save_wifi_setting_check)
            return AlertDialogBuilder(requireActivity())
                .setMessage(getString(R.string.select_save_wifi_setting_message, ssid))
                .setView(checkBox)
                .setPositiveButton(R.string.dialog_ok, PermanentConfirmListener(checkBox,
                    requireParentFragment() as SelectFragment, args.getInt("authentication"), ssid))
                .create()
        }
    }

    /**
     * Asks the user, after a setup through the printer's access point, to put the phone back on
     * its Wi-Fi network: next searches for the printer, cancel ends the flow. The arguments carry
     * the printer serial, the setup type and whether the access point info was sent.
     */
    class SetupInfoDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)
            val args = requireArguments()
            val fragment = requireParentFragment() as SelectFragment
            val dialog = AlertDialogBuilder(requireActivity())
                .setMessage(R.string.reconnect_cls_ap_guide_message)
                .setPositiveButton(R.string.common_next, null)
                .setNegativeButton(R.string.cancel, null)
                .create()
            // The buttons get their listeners once shown, so a tap does not close the dialog by itself.
            dialog.setOnShowListener {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ReconnectGuideNextListener(dialog, fragment))
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(ReconnectGuideCancelListener(dialog,
                    args.getByteArray("pref_printer_serial_byte_array"), args.getInt("pref_setup_type"),
                    args.getBoolean("pref_success_sent_apinfo_for_printer"), fragment))
            }
            return dialog
        }
    }

    companion object {
        /** How often the shown printer is read again while its page is shown. */
        const val POLL_INTERVAL_MS = 5000L

        /** The printer search that the home tab runs, while one runs. */
        @JvmStatic
        var deviceSearchSession: SessionHolder? = null

        /** Shows the support code of a printer error that the chat reported. */
        @JvmStatic
        fun openUrl(fragment: SelectFragment, message: String) {
            fragment.showMessageDialog(fragment.getString(R.string.n17_17_error_code, message))
        }

        /** Starts the tab's printer search in a new session, after cancelling the one before. */
        @JvmStatic
        fun startDeviceSearch(fragment: SelectFragment) {
            deviceSearchSession?.listener?.cancel()
            val session = SessionHolder()
            session.listener = DiscoveryListener(fragment)
            session.callbacks = SelectConnectTask()
            session.handler = SessionHolder.SessionCaptureB(session)
            deviceSearchSession = session
            session.listener.onSearchConfirmed()
        }
    }

    /** A non-cancelable progress dialog shown while the tab talks to the printer. */
    open class ProgressMessageDialog : NonCancelableDialogFragment() {
        open val messageId: Int = R.string.dialog_getting_printer_information_message

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)
            val dialog = AlertDialogHelper(requireActivity())
            dialog.setMessage(getString(messageId))
            dialog.isIndeterminate = true
            return dialog
        }
    }

    /** Shown under "dialog_searching_please_wait" while printers are searched for. */
    class SearchingWaitDialog : ProgressMessageDialog() {
        override val messageId: Int = R.string.select_searching_wait
    }

    /** Shown under "dialog_demand_research" while printers are searched for again. */
    class DemandResearchDialog : ProgressMessageDialog() {
        override val messageId: Int = R.string.select_searching_wait
    }

    /** Names the printer's setup access point ("key_args_setup_ssid"); OK opens the wireless setup for it. */
    class SsidSetupDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)
            val ssid = requireArguments().getString("key_args_setup_ssid")
            return AlertDialogBuilder(requireActivity())
                .setMessage(getString(R.string.select_setup_ssid_message, ssid))
                .setPositiveButton(R.string.dialog_ok, EulaDetailListener(requireParentFragment() as SelectFragment, ssid, 1))
                .setNegativeButton(R.string.cancel, null)
                .create()
        }
    }

    /** Shown under "dialog_searching_setup_ssid" while the printer is set up on the network. */
    class SetupProgressDialog : ProgressMessageDialog() {
        override val messageId: Int = R.string.select_setup_progress
    }
}
