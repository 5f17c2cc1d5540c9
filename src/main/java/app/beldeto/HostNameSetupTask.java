/*
 * Continues scan setup once host tracking has ended, and first clears the tracking receiver. When
 * the earlier step succeeded, it stores this device's WebDAV host name in the scan settings,
 * starts the server, and starts the scan with the given listener. A nonzero code, from the earlier
 * step or from startScan, is saved on the fragment and ends receiving.
 */
package app.beldeto;

import auth.Authenticator;
import device.session.RemotePrinter;
import scanner.RemoteScanner;
import scanparams.ScanParameters;

import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

import wifisetup.WifiUtil;

public final class HostNameSetupTask implements Runnable {

    public final WebDavServerFragment fragment;

    public final int resultCode;

    public final WebDavServerFragment listener;

    public HostNameSetupTask(WebDavServerFragment webDavServerFragment, int resultCode, WebDavServerFragment listener) {
        this.fragment = webDavServerFragment;
        this.resultCode = resultCode;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Tracking is detached first, on every path through run.
        CNMLDeviceManager.setTrackingReceiver(null);
        int code = 0;
        WebDavServerFragment webDavServerFragment = this.fragment;
        if (this.resultCode != 0) {
            code = this.resultCode;
        } else {
            RemotePrinter remotePrinter = webDavServerFragment.scanner;
            // If the scanner or the settings are missing, code stays 0 and the task ends without
            // starting anything or finishing.
            if (remotePrinter != null && webDavServerFragment.scanSettings != null) {
                String webDavPort = remotePrinter.getWebDavPort();
                // The host name combines this device's Wi-Fi IP address with the WebDAV port the
                // printer reports.
                webDavServerFragment.scanSettings.put("WebdavHostName", Authenticator.buildHostName(WifiUtil.getIpAddress(), webDavPort));
                // A failed server start tears down here and returns, bypassing finishReceiving and
                // leaving resultCode unchanged. waitFlag is reset so the next rendezvous starts
                // clean.
                if (WebDavServerFragment.startServer(webDavServerFragment) != 0) {
                    webDavServerFragment.dismissProgress();
                    webDavServerFragment.stopServer(true);
                    webDavServerFragment.waitFlag = false;
                    return;
                }
                RemoteScanner remoteScanner = webDavServerFragment.scanner;
                remoteScanner.listener = this.listener;
                code = remoteScanner.startScan((ScanParameters) webDavServerFragment.scanSettings.value);
            }
        }
        if (code != 0) {
            webDavServerFragment.resultCode = code;
            webDavServerFragment.finishReceiving();
        }
    }
}
