/*
 * Unless the fragment is destroyed, records a result code only if none is set yet, then asks the
 * scanner to finish the scan.
 */
package app.beldeto;

import scanner.RemoteScanner;

public final class ScanCancelTask implements Runnable {

    public final WebDavServerFragment fragment;

    public final int resultCode;

    public ScanCancelTask(WebDavServerFragment webDavServerFragment, int resultCode) {
        this.fragment = webDavServerFragment;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        WebDavServerFragment webDavServerFragment = this.fragment;
        if (!webDavServerFragment.destroyed) {
            // The first nonzero code wins: with a fragment code of 3 and this code 7, 3 stays.
            // Unlike ScanEndTask, the scan is finished even when both codes are 0.
            if (webDavServerFragment.resultCode == 0) {
                webDavServerFragment.resultCode = this.resultCode;
            }
            RemoteScanner remoteScanner = webDavServerFragment.scanner;
            if (remoteScanner != null) {
                remoteScanner.finishScan();
            }
        }
    }
}
