package jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment

import android.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import printer.Printer
import java.util.Timer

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

    /** Page to show once the list is back. */
    var pendingPageIndex: Int = 0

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

    fun setFirstOpen(open: Boolean) {
        firstOpen = open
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

    fun dismissSearchingWaitDialog() {
        dismissDialogByTag("dialog_searching_please_wait")
    }

    fun dismissSearchingSsidDialog() {
        dismissDialogByTag("dialog_search")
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
}
