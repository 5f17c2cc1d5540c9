/*
 * Decides what follows after a printer's Wi-Fi info is read. Without an SSID, or with one of a
 * fixed set of authentication codes, the printer is simply selected. Otherwise a stored agreement
 * code chooses one of three paths: offering to save the Wi-Fi settings, looking up the password on
 * the printer, or only closing the communication dialog.
 */
package app.printer.select2

import app.common.MediaCodes
import app.consent.SecurePrefs
import app.wifi.WifiInfoLookup
import app.wifi.WifiPasswordLookup
import com.google.firebase.inappmessaging.internal.PasswordLookupOrReleaseAction
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

/**
 * Handles printer connection results and downstream follow-up actions.
 */
class PrinterResultHandler(
    private val fragment: SelectFragment,
    private val printer: PrinterDevice
) {

    /**
     * Handle the Wi-Fi info result for a selected printer.
     *
     * @param wifiInfo Wi-Fi info result from the printer.
     */
    fun handleConnectionResult(wifiInfo: WifiInfoLookup.WifiInfoHolder) {
        val ssid = wifiInfo.ssid
        // With no SSID, the handler closes the communication dialog, selects the printer in the
        // list view model and logs the top screen.
        if (ssid == null) {
            fragment.dismissCommunicationDialog()
            val viewModel = fragment.printerListViewModel
            viewModel.selectPrinter(printer)
            fragment.logTopScreenOpen()
            return
        }
        val authentication = wifiInfo.authentication
        // These ten authentication codes take the same path as a missing SSID.
        if (authentication == -1 || authentication == 6 || authentication == 8 || authentication == 10 ||
            authentication == 16 || authentication == 1 || authentication == 2 || authentication == 3 ||
            authentication == 13 || authentication == 14
        ) {
            fragment.dismissCommunicationDialog()
            val viewModel = fragment.printerListViewModel
            viewModel.selectPrinter(printer)
            fragment.logTopScreenOpen()
            return
        }
        val appContext = MyApplication.getAppContext()
        val permanentPreferences =
            appContext.getSharedPreferences("WifiSettingsPermanentConfirmRecorded", 0)
        SecurePrefs.openSecurePreferences(MyApplication.getAppContext())
        // Mode 0 is MODE_PRIVATE, and getInt returns 0 when PermanentAgreementCondition was never
        // stored.
        val permanentCode = permanentPreferences.getInt("PermanentAgreementCondition", 0)
        val permissionCandidates = MediaCodes.values(3)
        var permissionSetting = 0
        // The first candidate whose MediaCodes.getCode equals the stored code wins. With no match,
        // permissionSetting stays 0.
        for (candidate in permissionCandidates) {
            if (MediaCodes.getCode(candidate) == permanentCode) {
                permissionSetting = candidate
                break
            }
        }
        // Candidate 1 posts SaveWifiDialogRunnable, carrying the SSID and authentication, to the
        // UI thread.
        if (permissionSetting == 1) {
            val action = SaveWifiDialogRunnable(ssid, authentication, fragment)
            val activity = fragment.mainActivity
            activity.runOnUiThread(action)
            return
        }
        // Any value other than 1 or 2, including the 0 from no match, only dismisses the
        // communication dialog.
        if (permissionSetting != 2) {
            fragment.dismissCommunicationDialog()
            return
        }
        // The SNMP communicator and a PasswordLookupOrReleaseAction carrying the SSID go into a
        // WifiPasswordTask, which is started on the fragment's sessionTracker.
        val communicator = fragment.createSnmpCommunicator()
        val callback = PasswordLookupOrReleaseAction(1, fragment, ssid)
        val taskRunner = fragment.sessionTracker
        taskRunner.start2(WifiPasswordLookup.WifiPasswordTask(communicator, authentication, callback))
    }
}
