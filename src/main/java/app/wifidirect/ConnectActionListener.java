/*
 * Handles the result of a Wi-Fi Direct connect request. Success asks the P2pChannelHolder to
 * refresh its info. Failure sets failedFlag[0], which the connect loop in WifiDirectConnector
 * polls so it can stop waiting early.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;

public final class ConnectActionListener implements WifiP2pManager.ActionListener {
    public final P2pChannelHolder controller;
    public final boolean[] failedFlag;

    public ConnectActionListener(P2pChannelHolder controller, boolean[] failedFlag) {
        this.controller = controller;
        this.failedFlag = failedFlag;
    }

    @Override
    public final void onSuccess() {
        // Trigger an info-refresh after a successful connect attempt.
        controller.refreshInfo();
    }

    @Override
    public final void onFailure(int reason) {
        failedFlag[0] = true;
    }
}
