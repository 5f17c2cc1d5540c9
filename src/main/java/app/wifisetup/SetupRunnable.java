/*
 * Runs one of two jobs on an untyped target, chosen by mode. Mode 0 runs the access point search
 * of a WifiSetupSearch on the calling thread and posts the outcome as a state; any other mode
 * shows a confirm dialog on the target DialogFragment2 asking to change Wi-Fi. The target must
 * match the mode, because each branch casts it and a mismatch throws ClassCastException.
 */
package app.wifisetup;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import app.dialog.ConfirmDialog;
import app.qrcode.DialogFragment2;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Runnable that either runs the access point search of a {@link WifiSetupSearch} (mode 0)
 * or shows the change Wi-Fi dialog of a {@link DialogFragment2} (any other mode).
 */
public final class SetupRunnable implements Runnable {
    public final int mode;
    public final Object target;

    /**
     * The target comes first and the mode second, the reverse of the field order.
     */
    public SetupRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                // The search blocks while it polls scan results, so this branch lowers the current
                // thread to Android priority 10 and should run off the UI thread.
                android.os.Process.setThreadPriority(10);
                WifiSetupSearch wifiSetupSearch = (WifiSetupSearch) this.target;
                // The flag is cleared before scanning so that a cancel left over from an earlier
                // run does not stop this one at once.
                wifiSetupSearch.cancelled = false;
                ArrayList<String> found = wifiSetupSearch.foundSsids = WifiSetupSearch.scanForSsids(wifiSetupSearch);
                // Cancellation is checked before the result size, so a cancel wins over found
                // SSIDs and posts state 3.
                if (wifiSetupSearch.cancelled) {
                    wifiSetupSearch.postState(3);
                } else if (found.size() > 0) {
                    wifiSetupSearch.postState(1);
                } else {
                    // Nothing found yet: refresh Wi-Fi and search once more.
                    wifiSetupSearch.wifiScanner.toggleWifi();
                    // The second scan replaces foundSsids, so the activity only sees the retry's
                    // list; state 2 is posted only when both tries found nothing.
                    ArrayList<String> retried = wifiSetupSearch.foundSsids = WifiSetupSearch.scanForSsids(wifiSetupSearch);
                    if (wifiSetupSearch.cancelled) {
                        wifiSetupSearch.postState(3);
                    } else if (retried.size() > 0) {
                        wifiSetupSearch.postState(1);
                    } else {
                        wifiSetupSearch.postState(2);
                    }
                }
                return;
            }
            default: {
                DialogFragment2 dialogFragment2 = (DialogFragment2) this.target;
                dialogFragment2.prepareChangeWifiDialog();
                FragmentManager activityFragmentManager = dialogFragment2.getActivityFragmentManager();
                String str = "QR_READ_RESULT_CHANGE_WIFI_TAG";
                // A null fragment manager skips the dialog, and the tag lookup keeps a second
                // confirm dialog from opening while one with the same tag exists.
                if (activityFragmentManager != null
                        && activityFragmentManager.findFragmentByTag(str) == null) {
                    ConfirmDialog confirmDialog = ConfirmDialog.newWithMessageIds(dialogFragment2.new ChangeWifiListener(), R.string.setup_runnable_message, R.string.ok, R.string.cancel, true);
                    confirmDialog.showDialog(activityFragmentManager, str);
                }
                return;
            }
        }
    }
}
