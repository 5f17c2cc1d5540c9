/*
 * Lists Wi-Fi Direct peers as printers on a background thread. startSearch starts a
 * PeerSearchThread only when none exists or the last one has terminated, and returns -1 while one
 * is still running. The thread reads P2pChannelHolder's peer list once and reports each peer with
 * its name and MAC but no IP address. It then finishes with code 0, or with code 2 when the list
 * is null or the read was interrupted.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;

import java.util.List;

import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import app.printer.PrinterSearch;

/**
 * Peer search for Wi-Fi Direct printers.
 */
public final class WifiDirectSearch implements PrinterSearch {
    public PeerSearchThread threadPeerSearch;
    public final Object searchLock = new Object();

    @Override
    public final int startSearch(DeviceFinderCallback listener) {
        synchronized (searchLock) {
            if (threadPeerSearch == null || Thread.State.TERMINATED == threadPeerSearch.getState()) {
                threadPeerSearch = new PeerSearchThread(listener);
                threadPeerSearch.start();
                return 0;
            }
        }

        return -1;
    }

    @Override
    public final int stopSearch() {
        synchronized (searchLock) {
            if (threadPeerSearch == null) {
                return -1;
            }

            // The field is cleared right after the interrupt, so a following startSearch starts a
            // new thread even if the old one is still ending.
            threadPeerSearch.interrupt();
            threadPeerSearch = null;
        }

        return 0;
    }

    public static final class PeerSearchThread extends Thread {
        public final DeviceFinderCallback listener;

        public PeerSearchThread(final DeviceFinderCallback listener) {
            this.listener = listener;
        }

        @Override
        public final void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // get peer list from channel holder
            List<WifiP2pDevice> peers;
            try {
                peers = P2pChannelHolder.instance.getPeers();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which catching the exception cleared, so the rest
                // of the run can still see it.
                Thread.currentThread().interrupt();
                peers = null;
            }

            // call for callback interface based on search error
            if (peers == null) {
                listener.onSearchFinished(2);
                return;
            }

            for (WifiP2pDevice peer : peers) {
                // create dummy printer
                IjCsPrinterExtension printer = new IjCsPrinterExtension();
                printer.setNickname(peer.deviceName);
                printer.setIpAddress(null);
                printer.setMacAddress(peer.deviceAddress);
                printer.setConnectionType(2);

                // call for callback interface when found printer
                listener.onPrinterFound(printer);
            }

            // call for callback interface when search success
            listener.onSearchFinished(0);
        }
    }
}
