/*
 * Keeps only the peers whose primary device type starts with one of the first two entries of
 * P2pChannelHolder.deviceTypePrefixes, and publishes them to NetworkState. peersVersion is
 * incremented under the same lock, so readers can tell that a new list arrived.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.ArrayList;

public final class PeerListHandler implements WifiP2pManager.PeerListListener {
    public final P2pChannelHolder controller;
    public PeerListHandler(P2pChannelHolder controller) { this.controller = controller; }

    @Override
    public final void onPeersAvailable(WifiP2pDeviceList list) {
        ArrayList<WifiP2pDevice> updatedList = new ArrayList<WifiP2pDevice>(list.getDeviceList());
        // keep peers whose primary device type starts with one of the known prefixes
        ArrayList<WifiP2pDevice> filtered = new ArrayList<WifiP2pDevice>();
        for (WifiP2pDevice device : updatedList) {
            String[] prefixes = P2pChannelHolder.deviceTypePrefixes;
            for (int i = 0; i < 2; i++) {
                String prefix = prefixes[i];
                String primaryDeviceType = device.primaryDeviceType;
                if (primaryDeviceType != null && primaryDeviceType.startsWith(prefix)) {
                    // The inner loop keeps going after a match, so a device whose type matches
                    // both prefixes is added twice.
                    filtered.add(device);
                }
            }
        }
        // An empty result is discarded, so the previous peer list and version stay in place when
        // no matching peer is seen.
        if (filtered.size() == 0) {
            filtered = null;
        }
        if (filtered != null) {
            NetworkState state = controller.networkState;
            synchronized (state) {
                state.peers = filtered;
                state.peersVersion.incrementAndGet();
            }
        }
    }
}
