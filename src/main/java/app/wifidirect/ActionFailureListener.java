/*
 * Reports a failed Wi-Fi P2P action through a shared one-element array, so a polling thread can
 * see the failure. Success leaves the flag unchanged.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;

/** ActionListener that sets failedFlag[0] to true on failure. */
public final class ActionFailureListener implements WifiP2pManager.ActionListener {
    public final boolean[] failedFlag;

    public ActionFailureListener(boolean[] failedFlag) {
        this.failedFlag = failedFlag;
    }

    @Override
    public final void onSuccess() {}

    @Override
    public final void onFailure(int reason) {
        failedFlag[0] = true;
    }
}
