package app.wifidirect;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.net.Throttle;

/**
 * Holds the WifiP2pManager and its channel, and asks them for the state kept in NetworkState.
 */
public final class P2pChannelHolder {

    public static final P2pChannelHolder instance = new P2pChannelHolder();

    /** primary device type prefixes of printers (category 3) */
    public static final String[] deviceTypePrefixes = {"3-", "03-"};

    public final NetworkState networkState = NetworkState.instance;
    public WifiP2pManager manager;
    public WifiP2pManager.Channel channel;

    /**
     * Takes the manager from context and opens a new channel on the main looper.
     */
    public synchronized void resetChannel(Context context) {
        manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        channel = (manager != null) ? manager.initialize(context, context.getMainLooper(), null) : null;
        synchronized (networkState) { networkState.available = (manager != null); }
    }

    /**
     * Asks for the connection, group and network name; the answers arrive on the listeners.
     */
    public synchronized void refreshInfo() {
        if (manager == null || channel == null) {
            return;
        }
        manager.requestNetworkInfo(channel, new NetworkInfoHandler(this));
        manager.requestGroupInfo(channel, group -> {
            synchronized (networkState) { networkState.ssid = (group != null) ? group.getNetworkName() : null; }
        });
    }

    /**
     * Asks for the peers and waits up to 5000 ms for a new list; returns a copy of the last list,
     * or null when none is known.
     */
    public List<WifiP2pDevice> getPeers() throws InterruptedException {
        final int version = networkState.peersVersion.get();
        synchronized (this) {
            if (manager != null && channel != null) {
                manager.requestPeers(channel, new PeerListHandler(this));
            }
        }
        final Throttle timeout = new Throttle(5000);
        while (networkState.peersVersion.get() == version && !timeout.isExpired()) {
            Thread.sleep(100L);
        }
        synchronized (networkState) {
            return (networkState.peers != null) ? new ArrayList<WifiP2pDevice>(networkState.peers) : null;
        }
    }

    /**
     * Returns the current group, waiting up to 5000 ms for it; null when there is none.
     */
    public WifiP2pGroup currentGroup() throws InterruptedException {
        final WifiP2pGroup[] result = new WifiP2pGroup[1];
        final CountDownLatch latch = new CountDownLatch(1);
        synchronized (this) {
            if (manager == null || channel == null) {
                return null;
            }
            manager.requestGroupInfo(channel, group -> {
                result[0] = group;
                latch.countDown();
            });
        }
        latch.await(5000L, TimeUnit.MILLISECONDS);
        return result[0];
    }
}
