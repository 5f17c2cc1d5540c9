/*
 * Discovers printers at the configured host over UDP. startSearch claims the searching flag and
 * launches a SearchThread, which sends one SEARCH_PACKET and then, for up to 3 s, calls
 * receiveResponse to assemble replies. From each reply it takes the responder's IPv4 and MAC
 * addresses, confirms the device with BjnpUtil.queryPrinterName and reports a PrinterDevice.
 * stopSearch only sets stopRequested, which the thread and receiveResponse poll. onSearchFinished
 * receives 0 after the timeout, 1 when stopped and 2 on a socket error.
 */
package app.search;

import androidx.annotation.NonNull;

import app.net.NetUtils;
import app.net.Throttle;
import app.printer.PrinterSearch;
import app.transport.cct.ProtocolResolver;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/*
 * searches for printer devices on network
 */
public final class UdpSearch implements PrinterSearch {
    public static final byte[] SEARCH_PACKET = new byte[]{66,74,78,80,01,01,00,00,00,00,00,00,00,00,00,00};
    public static final byte[] ACK_PACKET = new byte[]{66,74,78,80,(byte)0x81,01,00,00};

    @NonNull
    public final String host;
    /**
     * Shared between receiveResponse and SearchThread. receiveResponse replaces it with the array
     * findPattern returns, and SearchThread reads fixed offsets from that array, so after a reply
     * its length can differ from 4096.
     */
    public byte[] buffer = new byte[4096];

    /**
     * searching is guarded by this object's monitor. stopRequested is reset by startSearch and set
     * by stopSearch or DualProtocolSearch.stopSearch.
     */
    public boolean searching;
    public boolean stopRequested = false;

    public UdpSearch(@NonNull String host) {
        this.host = host;
    }

    /**
     * Assembles one reply over at most four receive attempts and returns the byte count from the
     * matched header onward. It returns -1 on a stop request, a full buffer, an empty datagram, a
     * missing header, a header past the received data, or an incomplete reply after four attempts.
     * A receive timeout only uses up an attempt.
     */
    public final int receiveResponse(DatagramSocket socket) {
        int startingOffset = 0;
        int offset = startingOffset;

        // run loop 4 times waiting for a response
        for (int i=0; i<4; i++)
        {
            if (this.stopRequested)
                return -1;

            // buffer already full, quit
            if (offset >= buffer.length)
                return -1;

            // Each receive writes after the bytes already held, so a reply split over several
            // datagrams is reassembled.
            DatagramPacket recvPacket = new DatagramPacket(buffer, offset, buffer.length-offset);
            try {
                socket.receive(recvPacket);
            } catch (IOException e) {
                continue;
            }

            // response shorter than 1 byte
            int responseLength = recvPacket.getLength();
            if (responseLength < 1)
                return -1;

            offset += responseLength;

            // received data shorter than 8 bytes
            if (offset < 8) {
                NetUtils.pauseShort();
                continue;
            }

            byte[] findResult = NetUtils.findPattern(ACK_PACKET, this.buffer, 8);
            if (findResult == null || findResult.length < 16)
                return -1;

            // Example: with a 4096-byte buffer, a 4086-byte match and offset 60, receivedLength is
            // 60 - (4096 - 4086) = 50.
            int receivedLength = offset - (this.buffer.length - findResult.length);
            // a header found only past the received bytes is stale data, not a reply
            if (receivedLength < 0)
                return -1;
            this.buffer = findResult;

            // compute payload length
            int payloadLength = 0;
            payloadLength += (findResult[12]&0xff)*0x100_0000;
            payloadLength += (findResult[13]&0xff)*0x1_0000;
            payloadLength += (findResult[14]&0xff)*0x100;
            payloadLength += (findResult[15]&0xff);

            // header (16 bytes) and payload complete
            if (receivedLength >= payloadLength + 16)
                return receivedLength;

            // Not complete yet. For a 48-byte payload with 40 bytes received, 64 are needed, so
            // the next receive continues at offset 40 of the replaced buffer.
            NetUtils.pauseShort();
            offset = receivedLength;
        }
        return -1;
    }

    @Override  // PrinterSearch
    public int startSearch(@NonNull DeviceFinderCallback listener) {
        // A call during a running scan returns -1 without starting a thread. Otherwise
        // stopRequested is reset first, so an earlier stop does not cancel the new scan.
        synchronized (this) {
            if (this.searching)
                return -1;
            this.searching = true;
            this.stopRequested = false;
        }

        Thread scanThread = new SearchThread(listener);
        scanThread.start();

        return 0;
    }

    @Override  // PrinterSearch
    public int stopSearch() {
        // Does not wait for the thread, which notices the flag on its next loop pass or receive
        // attempt and reports 1.
        this.stopRequested = true;
        return 0;
    }

    public final class SearchThread extends Thread {
        public final DeviceFinderCallback listener;

        public SearchThread(DeviceFinderCallback listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(10);  // priority background

            byte[] ipAddrBytes = new byte[4];
            byte[] macAddrBytes = new byte[6];
            DatagramSocket udpSocket = null;

            try {
                udpSocket = new DatagramSocket();
                // This timeout bounds each receive inside receiveResponse, so the 3 s deadline and
                // the stop flag are checked between attempts.
                udpSocket.setSoTimeout(200);  // recv times out after this

                // send search cmd
                DatagramPacket broadcastPacket = new DatagramPacket(SEARCH_PACKET, SEARCH_PACKET.length, InetAddress.getByName(host), Integer.getInteger("printer.bjnp.port", 8611));
                udpSocket.send(broadcastPacket);

                Throttle timeout = new Throttle(3000);  // search will finish after this

                for (;;) {
                    if (timeout.tryTick()) {
                        // searching is cleared before the listener is told, so a startSearch
                        // issued from the callback is accepted.
                        synchronized (UdpSearch.this) {
                            searching = false;
                        }
                        this.listener.onSearchFinished(UdpSearch.this.stopRequested ? 1 : 0);
                        break;
                    }

                    if (UdpSearch.this.stopRequested) {
                        synchronized (UdpSearch.this) {
                            searching = false;
                        }
                        this.listener.onSearchFinished(1);  // canceled
                        break;
                    }

                    NetUtils.sleep(100);

                    int received = receiveResponse(udpSocket);
                    // At least 32 bytes are needed because the MAC is read from offsets 22–27 and
                    // the IPv4 address from 28–31.
                    if (received <= 0 || UdpSearch.this.buffer.length < 32)
                        continue;

                    System.arraycopy(UdpSearch.this.buffer, 28, ipAddrBytes, 0, 4);
                    System.arraycopy(UdpSearch.this.buffer, 22, macAddrBytes, 0, 6);
                    String ip = NetUtils.ipv4ToString(ipAddrBytes);
                    String mac = NetUtils.macToString(macAddrBytes);

                    if (ip == null || mac == null)
                        continue;

                    // run device discovery on the device
                    PrinterDevice device = new PrinterDevice();
                    device.setIpAddress(ip);
                    device.setMacAddress(mac);

                    // get device id
                    String deviceid = BjnpUtil.queryPrinterName(device.getIpAddress());
                    // check that the printer is a Canon device supporting IVEC
                    boolean isCanon = false;
                    // Both checks must pass; a null id, or one whose MFG or CMD value differs from
                    // the expected string, leaves isCanon false and skips the device.
                    if (deviceid != null && NetUtils.containsValue(deviceid, "MFG", "Canon"))
                        isCanon = NetUtils.containsValue(deviceid, "CMD", "IVEC");
                    if (!isCanon)
                        continue;  // skip adding if not Canon

                    device.setDeviceId(deviceid);
                    // set model name
                    String mdl = NetUtils.extractValue(deviceid, "MDL");
                    device.setModelName(mdl);
                    device.setNickname(device.getModelName());

                    // set searching protocol
                    int protocol = ProtocolResolver.resolveProtocol(deviceid);
                    int protocolSearching;
                    // A resolveProtocol result of 1 maps to searching protocol 0 and status
                    // protocol 0, and a result of 2 maps to 1 and 2. Any other value throws
                    // IllegalArgumentException.
                    switch (protocol) {
                        case 1:
                            protocolSearching = 0;
                            break;
                        case 2:
                            protocolSearching = 1;
                            break;
                        default:
                            throw new IllegalArgumentException("unknown protocol");
                    }
                    device.setProtocolSearching(protocolSearching);

                    // set status protocol
                    protocol = ProtocolResolver.resolveProtocol(deviceid);
                    int protocolStatus;
                    switch(protocol) {
                        case 1:
                            protocolStatus = 0;
                            break;
                        case 2:
                            protocolStatus = 2;
                            break;
                        default:
                            throw new IllegalArgumentException("unknown protocol");
                    }
                    device.setProtocolGettingStatus(protocolStatus);

                    // report found device
                    this.listener.onPrinterFound(device);
                }

            } catch (IOException ioe) {
                // Reached on failure creating or configuring the socket, resolving the host, or
                // sending the search packet.
                synchronized (UdpSearch.this) {
                    searching = false;
                }
                this.listener.onSearchFinished(UdpSearch.this.stopRequested ? 1 : 2);
            } finally {
                // Closes the socket on every exit, including the timeout and stop paths that break
                // out of the loop.
                if (udpSocket != null)
                    udpSocket.close();
            }
        }
    }
}
