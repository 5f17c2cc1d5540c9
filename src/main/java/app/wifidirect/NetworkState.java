package app.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wi-Fi Direct connection state, filled by the WifiP2pManager listeners of this package.
 * Fields are guarded by this object's lock.
 */
public final class NetworkState {

    public static final NetworkState instance = new NetworkState();
    public static final NetworkState INSTANCE = instance;

    /** IPv4 address of the group owner; null when not connected */
    public String groupOwnerAddress;
    public boolean connected;
    /** name of the group interface */
    public String interfaceName;
    /** own IPv4 address on the group interface */
    public String ipAddress;
    /** network name of the current group */
    public String ssid;
    /** last printer peer list; null until one was reported */
    public ArrayList<WifiP2pDevice> peers;
    /** grows by one for each stored peer list */
    public final AtomicInteger peersVersion = new AtomicInteger();
    /** true while a WifiP2pManager is held */
    public boolean available;

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized String getGroupOwnerAddress() {
        return groupOwnerAddress;
    }

    public synchronized boolean isAvailable() {
        return available;
    }

    public boolean isWifiDirectConnected() {
        return isConnected();
    }

    public boolean isWifiDirectEnabled() {
        return isConnected();
    }

    public boolean isDirectConnection() {
        return isConnected();
    }
}
