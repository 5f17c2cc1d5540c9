/*
 * Updates the shared NetworkState from a connection-info callback. When a group owner address is
 * present, it stores that address as IPv4 text and marks the state connected. When it is absent,
 * it clears the owner address, the connected flag, the interface name and the IP address.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import app.net.NetUtils;

import java.net.InetAddress;

public final class ConnectionInfoHandler implements WifiP2pManager.ConnectionInfoListener {
    public final P2pChannelHolder controller;
    public ConnectionInfoHandler(P2pChannelHolder controller) { this.controller = controller; }

    @Override
    public final void onConnectionInfoAvailable(WifiP2pInfo info) {
        NetworkState state = controller.networkState;
        if (info == null || info.groupOwnerAddress == null) {
            // No group owner: clear the connection state.
            synchronized (state) { state.groupOwnerAddress = null; }
            synchronized (state) { state.connected = false; }
            synchronized (state) { state.interfaceName = null; }
            synchronized (state) { state.ipAddress = null; }
            return;
        }
        InetAddress addr = info.groupOwnerAddress;
        String ipv4 = NetUtils.ipv4ToString(addr.getAddress());
        synchronized (state) { state.groupOwnerAddress = ipv4; }
        // Interface name and IP address are left untouched on this path; the group-info listeners
        // fill them in.
        synchronized (state) { state.connected         = true; }
    }
}
