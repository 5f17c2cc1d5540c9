/*
 * Records the group owner's address as IPv4 text and marks the shared NetworkState connected when
 * connection info names a group owner. Unlike ConnectionInfoHandler, a missing owner leaves the
 * state unchanged instead of clearing it.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import app.net.NetUtils;

public final class GroupOwnerInfoListener implements WifiP2pManager.ConnectionInfoListener {
    public final P2pChannelHolder controller;
    public GroupOwnerInfoListener(P2pChannelHolder controller) { this.controller = controller; }

    @Override
    public final void onConnectionInfoAvailable(WifiP2pInfo info) {
        if (info != null && info.groupOwnerAddress != null) {
            NetworkState state = controller.networkState;
            String ipv4 = NetUtils.ipv4ToString(info.groupOwnerAddress.getAddress());
            synchronized (state) { state.groupOwnerAddress = ipv4; }
            synchronized (state) { state.connected         = true; }
        }
    }
}
