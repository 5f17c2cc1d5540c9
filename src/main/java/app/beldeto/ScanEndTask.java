/*
 * Keeps the first nonzero result code on the fragment, and ends the scan only when a nonzero code
 * is set.
 */
package app.beldeto;

import scanner.RemoteScanner;

public final class ScanEndTask implements Runnable {

    public final WebDavServerFragment fragment;

    public final int resultCode;

    public ScanEndTask(WebDavServerFragment webDavServerFragment, int resultCode) {
        this.fragment = webDavServerFragment;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        WebDavServerFragment webDavServerFragment = this.fragment;
        if (!webDavServerFragment.destroyed) {
            if (webDavServerFragment.resultCode == 0) {
                webDavServerFragment.resultCode = this.resultCode;
            }
            // Example: a fragment code of 0 with this code 0 leaves the scan running; 0 with this
            // code 4 stores 4 and finishes; 4 with this code 0 keeps 4 and finishes.
            if (webDavServerFragment.resultCode != 0) {
                RemoteScanner remoteScanner = webDavServerFragment.scanner;
                if (remoteScanner != null) {
                    remoteScanner.finishScan();
                }
            }
        }
    }
}
