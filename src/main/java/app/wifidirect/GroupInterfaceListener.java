/*
 * Records the Wi-Fi Direct group's interface name and that interface's IP address in the shared
 * NetworkState. It walks every network interface on the device, finds the one named like the group
 * interface, and stores the first of its addresses that has a broadcast address. IPv6 addresses
 * have no broadcast address, so the stored address is IPv4. A null group or a null interface name
 * leaves the state untouched.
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

public final class GroupInterfaceListener implements WifiP2pManager.GroupInfoListener {
    public final P2pChannelHolder controller;
    public GroupInterfaceListener(P2pChannelHolder controller) { this.controller = controller; }

    @Override
    public final void onGroupInfoAvailable(WifiP2pGroup group) {
        if (group != null) {
            String interfaceName = group.getInterface();
            if (interfaceName != null) {
                NetworkState state = controller.networkState;
                // The name is stored even if no matching address turns up later, in which case
                // ipAddress keeps whatever value it had before.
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
                                        // This break leaves only the address loop; the outer loop
                                        // still walks the remaining interfaces.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (SocketException e) {
                    // A failure to list interfaces is only logged, and the interface name stored
                    // above stays in place.
                    e.printStackTrace();
                }
            }
        }
    }
}
