package lanprinter;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a network printer, which can't be had here: it answers the printer search on UDP as
 * the search code reads it (app.search.UdpSearch, BjnpUtil, sdk.core.search.SnmpSearch). It listens
 * on the search's broadcast address (system property printer.search.host, the setting that
 * app.net.NetUtils.getBroadcastAddress reads) and answers from its own loopback address: an SNMP
 * GetRequest at port printer.snmp.port with its MAC address (ifPhysAddress) and device ID, a BJNP
 * discovery at port printer.bjnp.port with its MAC and IPv4 address, and a BJNP device-ID query to
 * its own address with its device ID. Several stand-ins can share the ports.
 */
public final class PrinterStandIn implements Closeable {
    private static final byte[] BJNP = {66, 74, 78, 80};
    /** ifPhysAddress.1, the MAC address; any other OID asked is answered with the device ID. */
    private static final byte[] OID_MAC = {43, 6, 1, 2, 1, 2, 2, 1, 6, 1};

    private final byte[] address;
    private final byte[] mac;
    private final byte[] deviceId;
    private final List<DatagramSocket> sockets = new ArrayList<>();

    private PrinterStandIn(String address, String mac, String deviceId) throws IOException {
        this.address = InetAddress.getByName(address).getAddress();
        this.mac = new byte[6];
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            this.mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        this.deviceId = deviceId.getBytes(StandardCharsets.US_ASCII);
    }

    /** Starts a printer at the loopback address, e.g. 127.0.0.2, with its MAC and IEEE 1284 device ID. */
    public static PrinterStandIn start(String address, String mac, String deviceId) throws IOException {
        PrinterStandIn printer = new PrinterStandIn(address, mac, deviceId);
        String host = System.getProperty("printer.search.host");
        int snmpPort = Integer.getInteger("printer.snmp.port", 161);
        int bjnpPort = Integer.getInteger("printer.bjnp.port", 8611);
        printer.listen(new InetSocketAddress(host, snmpPort), true);
        printer.listen(new InetSocketAddress(host, bjnpPort), false);
        printer.listen(new InetSocketAddress(address, bjnpPort), false);
        return printer;
    }

    private void listen(InetSocketAddress at, boolean snmp) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(at);
        sockets.add(socket);
        Thread thread = new Thread(() -> serve(socket, snmp));
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(DatagramSocket socket, boolean snmp) {
        byte[] buffer = new byte[4096];
        try (DatagramSocket reply = new DatagramSocket(new InetSocketAddress(InetAddress.getByAddress(address), 0))) {
            while (true) {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                byte[] data = Arrays.copyOf(buffer, request.getLength());
                byte[] answer = snmp ? snmpAnswer(data) : bjnpAnswer(data);
                if (answer != null) {
                    reply.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
                }
            }
        } catch (SocketException closed) {
            // close() ends the stand-in.
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** BJNP: command 0x01 is the discovery (MAC and IPv4 address), 0x30 the device-ID query. */
    private byte[] bjnpAnswer(byte[] request) {
        if (request.length < 16 || !Arrays.equals(Arrays.copyOf(request, 4), BJNP)) {
            return null;
        }
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        if (request[5] == 0x01) {
            payload.write(new byte[6], 0, 6);
            payload.write(mac, 0, 6);
            payload.write(address, 0, 4);
        } else if (request[5] == 0x30) {
            payload.write(deviceId.length >> 8);
            payload.write(deviceId.length);
            payload.write(deviceId, 0, deviceId.length);
        } else {
            return null;
        }
        int length = payload.size();
        byte[] header = {66, 74, 78, 80, (byte) 0x81, request[5], 0, 0, 0, 0, 0, 0,
                (byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header, 0, header.length);
        out.write(payload.toByteArray(), 0, length);
        return out.toByteArray();
    }

    /** SNMPv1 GetRequest: the response carries the request ID and each asked OID with its value. */
    private byte[] snmpAnswer(byte[] request) {
        List<byte[]> oids = new ArrayList<>();
        byte[][] requestId = new byte[1][];
        collect(request, 0, request.length, oids, requestId);
        if (requestId[0] == null || oids.isEmpty()) {
            return null;
        }
        ByteArrayOutputStream varbinds = new ByteArrayOutputStream();
        for (byte[] oid : oids) {
            byte[] value = tlv(4, Arrays.equals(oid, OID_MAC) ? mac : deviceId);
            write(varbinds, tlv(0x30, concat(tlv(6, oid), value)));
        }
        byte[] pdu = tlv(0xa2, concat(tlv(2, requestId[0]), new byte[]{2, 1, 0, 2, 1, 0},
                tlv(0x30, varbinds.toByteArray())));
        return tlv(0x30, concat(new byte[]{2, 1, 0}, tlv(4, "public".getBytes(StandardCharsets.US_ASCII)), pdu));
    }

    /** Walks a BER message: the first INTEGER inside the PDU is the request ID, each OID is kept. */
    private static void collect(byte[] src, int offset, int end, List<byte[]> oids, byte[][] requestId) {
        while (offset + 2 <= end) {
            int tag = src[offset] & 0xff;
            int length = src[offset + 1] & 0xff;
            int start = offset + 2;
            if (length >= 128) {
                int n = length & 0x7f;
                length = 0;
                for (int i = 0; i < n; i++) {
                    length = (length << 8) | (src[start++] & 0xff);
                }
            }
            if (start + length > end) {
                return;
            }
            if (tag == 0xa0) {
                int idLength = src[start + 1] & 0xff;
                requestId[0] = Arrays.copyOfRange(src, start + 2, start + 2 + idLength);
            }
            if (tag == 6) {
                oids.add(Arrays.copyOfRange(src, start, start + length));
            } else if ((tag & 0x20) != 0) {
                collect(src, start, start + length, oids, requestId);
            }
            offset = start + length;
        }
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (value.length < 128) {
            out.write(value.length);
        } else {
            out.write(0x82);
            out.write(value.length >> 8);
            out.write(value.length);
        }
        write(out, value);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            write(out, part);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    @Override
    public void close() {
        for (DatagramSocket socket : sockets) {
            socket.close();
        }
    }
}
