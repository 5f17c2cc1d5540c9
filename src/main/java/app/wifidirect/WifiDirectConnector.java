/*
 * Connects to a printer over Wi-Fi Direct and then confirms the printer on the group's network.
 * connectToPrinter drives a small state machine held in targetStatus until a Throttle of 30000
 * expires. It reads the printer's status from P2pChannelHolder's peer list, and connects with WPS
 * push-button setup when the printer is available or invited. Once connected, it searches the
 * group owner's broadcast segment until MacMatchListener reports the MAC. Shared one-element
 * arrays carry results back from the listeners.
 */
package app.wifidirect;

import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.net.NetworkUtils;
import app.net.Throttle;
import app.search.DualProtocolSearch;

import java.util.List;
import java.util.Locale;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class WifiDirectConnector {

    /**
     * Connects to the printer via Wi-Fi Direct and then searches the group owner's
     * segment for it to resolve its connection info.
     *
     * @param printer the device to connect to.
     * @return 0 if the printer was found after connecting, -1 on timeout.
     */
    @WorkerThread
    public static int connectToPrinter(@NonNull final PrinterDevice printer) {
        try {
            // variables
            final String targetPrinterMac = printer.getMacAddress();
            // Fails fast, because every later step matches peers and search results by this MAC.
            if (targetPrinterMac == null) {
                throw new IllegalArgumentException("MAC address cannot be null.");
            }

            String targetPrinterName = null;
            // UNAVAILABLE means the status has to be read from the peer list
            int targetStatus = WifiP2pDevice.UNAVAILABLE;

            // connect
            final Throttle t = new Throttle(30000);
            // Each pass sleeps 100 ms and then takes one step chosen by targetStatus: peer lookup,
            // connect or search.
            while (!t.isExpired()) {
                Thread.sleep(100L);

                if (targetStatus == WifiP2pDevice.UNAVAILABLE) {
                    // get target printer status via peer list
                    List<WifiP2pDevice> wifiP2pDeviceList = P2pChannelHolder.instance.getPeers();
                    if (wifiP2pDeviceList == null) {
                        continue;
                    }
                    for (WifiP2pDevice wifiP2pDevice : wifiP2pDeviceList) {
                        if (targetPrinterMac.equalsIgnoreCase(wifiP2pDevice.deviceAddress)) {
                            targetStatus = wifiP2pDevice.status;
                            targetPrinterName = wifiP2pDevice.deviceName;
                            break;
                        }
                    }
                    // If the printer was not in the list, targetStatus stays UNAVAILABLE and the
                    // next pass reads the list again.
                    continue;
                }

                // AVAILABLE or INVITED falls through to the connect step below, and CONNECTED
                // starts the network search. Any other status, such as FAILED, resets to
                // UNAVAILABLE so the status is looked up again.
                if (targetStatus != WifiP2pDevice.AVAILABLE && targetStatus != WifiP2pDevice.INVITED) {
                    if (targetStatus == WifiP2pDevice.CONNECTED) {
                        // search printer in the group owner's segment
                        // and check whether it matches the MAC address from WFD
                        String macAddress = printer.getMacAddress();
                        if (macAddress == null) {
                            throw new IllegalArgumentException("MAC address cannot be null.");
                        }

                        final String groupOwnerIpAddress = NetworkState.instance.getGroupOwnerAddress();

                        // retry if ip address is null
                        if (groupOwnerIpAddress == null) {
                            // Without a group owner address there is no segment to search, so the
                            // pass repeats until a connection-info listener records one.
                            continue;
                        }

                        // search printer
                        boolean[] allow = new boolean[]{false};
                        boolean[] searching = new boolean[]{false};
                        DualProtocolSearch deviceFinder = new DualProtocolSearch(NetworkUtils.getBroadcastAddress(groupOwnerIpAddress));
                        MacMatchListener listener = new MacMatchListener(macAddress, printer, allow, searching);
                        // Set before starting so that the sub loop does not restart a run that has
                        // just begun; MacMatchListener clears it when the run ends.
                        searching[0] = true;
                        deviceFinder.startSearch(listener);

                        // sub loop
                        final Throttle timeout = new Throttle(5000);
                        // Checks every 500 ms for a match and restarts finished runs until this
                        // Throttle of 5000 expires. The outer loop then continues with
                        // targetStatus still CONNECTED and builds a fresh search.
                        while (!timeout.isExpired()) {
                            // check whether find printer
                            if (allow[0]) {
                                if (targetPrinterName != null) {
                                    // The Wi-Fi Direct device name becomes the nickname;
                                    // MacMatchListener has already copied the other fields.
                                    printer.setNickname(targetPrinterName);
                                }
                                return 0;
                            }

                            // restart when not searching
                            if (!searching[0]) {
                                searching[0] = true;
                                deviceFinder.startSearch(listener);
                            }

                            // wait
                            Thread.sleep(500L);
                        }
                        continue;
                    }
                    targetStatus = WifiP2pDevice.UNAVAILABLE;
                    continue;
                }

                // Set up the configuration for the connection.
                WifiP2pConfig config = new WifiP2pConfig();
                // Lowercasing with Locale.ENGLISH keeps the result independent of the device's
                // default locale.
                config.deviceAddress = targetPrinterMac.toLowerCase(Locale.ENGLISH);
                config.wps.setup = WpsInfo.PBC;

                P2pChannelHolder holder = P2pChannelHolder.instance;
                boolean[] failed = new boolean[]{false};
                ConnectActionListener actionListener = new ConnectActionListener(holder, failed);

                // leave a group that belongs to another device first
                if (holder.networkState.isConnected() && !config.deviceAddress.equals(holder.networkState.getGroupOwnerAddress())) {
                    // removeGroup is given no listener, so its outcome is seen only by polling
                    // until NetworkState reports no group owner address, or until a Throttle of
                    // 5000 expires.
                    holder.manager.removeGroup(holder.channel, null);
                    final Throttle removeTimeout = new Throttle(5000);
                    while (!removeTimeout.isExpired()) {
                        holder.refreshInfo();
                        NetworkState state = holder.networkState;
                        state.getGroupOwnerAddress();
                        if (state.getGroupOwnerAddress() == null) {
                            break;
                        }
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt here ends the whole connect attempt.
                            throw e;
                        }
                    }
                }

                // socket connect
                boolean isConnectSuccess = false;
                connect:
                {
                    // The manager is read and used under the holder's lock. With no manager, the
                    // labeled block exits and isConnectSuccess stays false.
                    synchronized (holder) {
                        WifiP2pManager manager = holder.manager;
                        if (manager == null) {
                            break connect;
                        }
                        manager.connect(holder.channel, config, actionListener);
                    }
                    final Throttle connectTimeout = new Throttle(5000);
                    // Polls every 100 ms. It stops on the timeout or on a failure from
                    // ConnectActionListener, and counts as a success once NetworkState reports
                    // connected.
                    while (true) {
                        holder.refreshInfo();
                        if (connectTimeout.isExpired() || failed[0]) {
                            break;
                        }
                        Thread.sleep(100L);
                        if (holder.networkState.isConnected()) {
                            isConnectSuccess = true;
                            break;
                        }
                    }
                }

                // On success the next pass runs the search; on failure or timeout it goes back to
                // the peer lookup.
                targetStatus = isConnectSuccess ? WifiP2pDevice.CONNECTED : WifiP2pDevice.UNAVAILABLE;
            }

            // Reached only when the outer Throttle expires without a MAC match.
            return -1;
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows the checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original Throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
