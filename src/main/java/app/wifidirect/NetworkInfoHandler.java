/*
 * Reacts to a network change by asking the WifiP2pManager for both connection info and group info,
 * so that ConnectionInfoHandler and NetworkGroupListener refresh the shared NetworkState. It does
 * nothing when no manager is set.
 */
package app.wifidirect;

import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * Requests connection and group info when network info becomes available.
 */
public final class NetworkInfoHandler implements WifiP2pManager.NetworkInfoListener {
    public final P2pChannelHolder controller;
    public NetworkInfoHandler(P2pChannelHolder controller) { this.controller = controller; }

    @Override
    public final void onNetworkInfoAvailable(NetworkInfo info) {
        P2pChannelHolder c = controller;
        if (c.manager != null) {
            c.manager.requestConnectionInfo(c.channel, new ConnectionInfoHandler(c));
            c.manager.requestGroupInfo     (c.channel, new NetworkGroupListener     (c));
        }
    }
}
