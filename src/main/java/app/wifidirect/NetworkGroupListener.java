/*
 * Fills in the group interface name and its IP address in the shared NetworkState.
 * NetworkInfoHandler requests it together with connection info. For a non-null group with a named
 * interface, it scans all network interfaces of the device for the one with that name. It then
 * stores the first address on it that has a broadcast address, which rules out IPv6 addresses.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public final class NetworkGroupListener implements WifiP2pManager.GroupInfoListener {
    public final P2pChannelHolder controller;
    public NetworkGroupListener(P2pChannelHolder controller) { this.controller = controller; }

    @Override
    public final void onGroupInfoAvailable(WifiP2pGroup group) {
        if (group != null) {
            String interfaceName = group.getInterface();
            if (interfaceName != null) {
                NetworkState state = controller.networkState;
                // Stored before the address search, so it stays set even when no address is found,
                // and ipAddress then keeps its older value.
                synchronized (state) { state.interfaceName = interfaceName; }
                // store the address of the group interface that has a broadcast address
                try {
                    Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                    while (networkInterfaces.hasMoreElements()) {
                        NetworkInterface networkInterface = networkInterfaces.nextElement();
                        if (interfaceName.equals(networkInterface.getName())) {
                            List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                            if (interfaceAddresses != null && interfaceAddresses.size() > 0) {
                                for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                                    InetAddress address = interfaceAddress.getAddress();
                                    if (address != null && interfaceAddress.getBroadcast() != null) {
                                        String hostAddress = address.getHostAddress();
                                        synchronized (state) { state.ipAddress = hostAddress; }
                                        // Ends only the address loop; the scan over the remaining
                                        // interfaces continues.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (SocketException e) {
                    // Listing failures are only logged; the interface name set above is kept.
                    e.printStackTrace();
                }
            }
        }
    }
}
