/*
 * Applies a scan status code to the fragment. Code 34472705 clears the result and shows a confirm
 * alert once. Code 0 triggers a scanner status check, which finishes the scan on a nonzero status.
 * Any other code is stored and ends receiving.
 */
package app.beldeto;

import androidx.fragment.app.FragmentManager;

import app.dialog.ConfirmDialog;
import scanner.RemoteScanner;

public final class ScanStatusHandler implements Runnable {

    public final WebDavServerFragment fragment;

    public final int resultCode;

    public ScanStatusHandler(WebDavServerFragment webDavServerFragment, int resultCode) {
        this.fragment = webDavServerFragment;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        WebDavServerFragment webDavServerFragment = this.fragment;
        if (webDavServerFragment.destroyed) {
            return;
        }
        // This code resets resultCode to 0 and asks the user through ScanAlertListener; the tag
        // check stops a duplicate alert.
        if (this.resultCode == 34472705) {
            webDavServerFragment.resultCode = 0;
            FragmentManager activityFragmentManager = webDavServerFragment.getActivityFragmentManager();
            if (activityFragmentManager != null && activityFragmentManager.findFragmentByTag("SCN025_ALERT_004_TAG") == null) {
                ConfirmDialog.newWithMessageIds(webDavServerFragment.new ScanAlertListener(), 2131887050, 2131886612, 2131886506, true).showDialog(activityFragmentManager, "SCN025_ALERT_004_TAG");
                return;
            }
            return;
        }
        int code = this.resultCode;
        webDavServerFragment.resultCode = code;
        // On 0 the scanner's own status is checked. A nonzero status replaces the stored 0 and the
        // scan is finished; a status of 0, or a null scanner, leaves everything as is.
        if (code == 0) {
            RemoteScanner remoteScanner = webDavServerFragment.scanner;
            if (remoteScanner != null) {
                int status = remoteScanner.checkStatus();
                if (status != 0) {
                    webDavServerFragment.resultCode = status;
                    webDavServerFragment.scanner.finishScan();
                    return;
                }
                return;
            }
            return;
        }
        webDavServerFragment.resultCode = code;
        // A nonzero incoming code ends receiving directly, without asking the scanner to finish.
        webDavServerFragment.finishReceiving();
    }
}
