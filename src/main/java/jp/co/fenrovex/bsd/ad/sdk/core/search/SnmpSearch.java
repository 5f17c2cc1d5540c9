package jp.co.fenrovex.bsd.ad.sdk.core.search;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.net.NetUtils;
import app.net.Throttle;
import app.printer.PrinterSearch;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

/**
 * Searches printers with one SNMPv1 GetRequest (community "public") to host:161 (the setting
 * printer.snmp.port may name another port), asking for the MAC address (ifPhysAddress.1) and the
 * IEEE 1284 device ID (PWG port monitor MIB). Replies are collected for 3 s. Result codes as
 * UdpSearch: 0 finished, 1 canceled, 2 I/O failure.
 */
public final class SnmpSearch implements PrinterSearch {
    private static final int[] OID_MAC = {1, 3, 6, 1, 2, 1, 2, 2, 1, 6, 1};
    private static final int[] OID_DEVICE_ID = {1, 3, 6, 1, 4, 1, 2699, 1, 2, 1, 2, 1, 1, 3, 1};

    @NonNull
    public final String host;
    private boolean working;
    private volatile boolean stopRequested;

    public SnmpSearch(@NonNull String host) {
        this.host = host;
    }

    public synchronized boolean isWorking() {
        return working;
    }

    @Override
    public int startSearch(@NonNull DeviceFinderCallback listener) {
        synchronized (this) {
            if (working)
                return -1;
            working = true;
            stopRequested = false;
        }
        new Thread(() -> run(listener)).start();
        return 0;
    }

    @Override
    public int stopSearch() {
        stopRequested = true;
        return 0;
    }

    private void finish(DeviceFinderCallback listener, int result) {
        synchronized (this) {
            working = false;
        }
        listener.onSearchFinished(result);
    }

    private void run(DeviceFinderCallback listener) {
        android.os.Process.setThreadPriority(10);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            socket.setSoTimeout(200);
            byte[] request = getRequest();
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(host), Integer.getInteger("printer.snmp.port", 161)));
            Throttle timeout = new Throttle(3000);
            List<String> found = new ArrayList<>();
            byte[] buffer = new byte[4096];
            while (!timeout.tryTick()) {
                if (stopRequested)
                    break;
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(reply);
                } catch (IOException e) {
                    continue;
                }
                List<byte[]> values = new ArrayList<>();
                parse(buffer, 0, reply.getLength(), values);
                // version, community, request id, error status, error index, then OID/value pairs
                if (values.size() < 9 || values.get(6).length != 6)
                    continue;
                String ip = reply.getAddress().getHostAddress();
                String deviceId = new String(values.get(8), StandardCharsets.UTF_8);
                if (found.contains(ip) || !NetUtils.containsValue(deviceId, "CMD", "IVEC"))
                    continue;
                found.add(ip);

                PrinterDevice device = new PrinterDevice();
                device.setIpAddress(ip);
                device.setMacAddress(NetUtils.macToString(values.get(6)));
                device.setDeviceId(deviceId);
                device.setModelName(NetUtils.extractValue(deviceId, "MDL"));
                device.setNickname(device.getModelName());
                device.setProtocolSearching(1);
                device.setProtocolGettingStatus(2);
                listener.onPrinterFound(device);
            }
            finish(listener, stopRequested ? 1 : 0);
        } catch (IOException e) {
            finish(listener, stopRequested ? 1 : 2);
        }
    }

    private static byte[] getRequest() {
        byte[] varbinds = tlv(0x30, concat(
                tlv(0x30, concat(oid(OID_MAC), new byte[]{5, 0})),
                tlv(0x30, concat(oid(OID_DEVICE_ID), new byte[]{5, 0}))));
        byte[] pdu = tlv(0xa0, concat(new byte[]{2, 1, 1, 2, 1, 0, 2, 1, 0}, varbinds));
        return tlv(0x30, concat(new byte[]{2, 1, 0}, tlv(4, "public".getBytes(StandardCharsets.US_ASCII)), pdu));
    }

    private static byte[] oid(int[] ids) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ids[0] * 40 + ids[1]);
        for (int i = 2; i < ids.length; i++) {
            int v = ids[i];
            if (v >= 128)
                out.write(0x80 | (v >> 7));
            out.write(v & 0x7f);
        }
        return tlv(6, out.toByteArray());
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (value.length < 128) {
            out.write(value.length);
        } else {
            out.write(0x82);
            out.write(value.length >> 8);
            out.write(value.length & 0xff);
        }
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p, 0, p.length);
        return out.toByteArray();
    }

    /** Collects the primitive values of a BER message in order. */
    private static void parse(byte[] src, int offset, int end, List<byte[]> values) {
        while (offset + 2 <= end) {
            int tag = src[offset] & 0xff;
            int length = src[offset + 1] & 0xff;
            int start = offset + 2;
            if (length >= 128) {
                int n = length & 0x7f;
                length = 0;
                for (int i = 0; i < n && start < end; i++)
                    length = (length << 8) | (src[start++] & 0xff);
            }
            if (length < 0 || length > end - start)
                return;
            if ((tag & 0x20) != 0)
                parse(src, start, start + length, values);
            else
                values.add(java.util.Arrays.copyOfRange(src, start, start + length));
            offset = start + length;
        }
    }
}
