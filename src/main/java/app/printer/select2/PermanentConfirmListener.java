/*
 * Handles the button press of a confirmation dialog that has a checkbox. It records the outcome as
 * 1 or 2 under PermanentAgreementCondition in a SecurePrefs store and logs the top screen opening.
 * It then either starts a background Wi-Fi password lookup for the stored SSID, or closes the
 * fragment's communication dialog and selects the fragment's printer.
 */
package app.printer.select2;

import android.content.DialogInterface;
import android.widget.CheckBox;

import app.consent.SecurePrefs;
import app.prefs.AnalyticsLoggerBase;
import printer.Printer;
import app.wifi.WifiPasswordLookup;
import jp.co.fenrovex.bsd.ad.SnmpCommLib.SnmpCommunication.SnmpCommunicator;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment;

public final class PermanentConfirmListener implements DialogInterface.OnClickListener
{
    public final CheckBox checkBox;
    public final SelectFragment fragment;
    public final int securityType;
    public final String ssid;

    public PermanentConfirmListener(CheckBox checkBox, SelectFragment fragment, int securityType, String ssid)
    {
        super();
        this.checkBox = checkBox;
        this.fragment = fragment;
        this.securityType = securityType;
        this.ssid = ssid;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        CheckBox checkBox = this.checkBox;
        SelectFragment fragment = this.fragment;
        boolean boolValue = checkBox.isChecked();
        AnalyticsLoggerBase recorder = new SecurePrefs(MyApplication.getAppContext(), "WifiSettingsPermanentConfirmRecorded");
        SecurePrefs.openSecurePreferences(MyApplication.getAppContext());

        fragment.logTopScreenOpen();

        // Only a checked box with a securityType other than 4 leads to the lookup. Every other
        // combination, including a checked box with type 4, falls through below and records 2.
        if (boolValue && this.securityType != 4) {
            recorder.putInt(1, "PermanentAgreementCondition");
            SnmpCommunicator communicator = fragment.createSnmpCommunicator();
            com.google.firebase.inappmessaging.internal.PasswordLookupOrReleaseAction callback =
                new com.google.firebase.inappmessaging.internal.PasswordLookupOrReleaseAction(1, fragment, this.ssid);
            // The task gets an SNMP communicator from the fragment and a callback built from the
            // fragment and the SSID, and the fragment's session tracker runs it.
            WifiPasswordLookup.WifiPasswordTask task = new WifiPasswordLookup.WifiPasswordTask(communicator, this.securityType, callback);
            fragment.sessionTracker.start2(task);
            // Returning here skips the dialog dismissal and printer selection below.
            return;
        }
        recorder.putInt(2, "PermanentAgreementCondition");
        fragment.dismissCommunicationDialog();
        Printer printer = fragment.printer;
        // When the fragment holds no printer, only the dialog is dismissed.
        if(printer != null)
            fragment.getPrinterListViewModel().selectPrinter(printer);
    }
}
