/*
 * Sends one query datagram to a single host and reads back that device's id string.
 * queryPrinterName opens a short-lived socket with a 1 s receive timeout and sends QUERY_PACKET to
 * the port in the system property printer.bjnp.port, or 8611 when that is unset. It then makes up
 * to five receive attempts, finds RESPONSE_HEADER in each reply and decodes a length-prefixed
 * ASCII payload. UdpSearch calls it for each responder it discovers.
 */
package app.search;

import app.net.NetUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/*
 * static functions used in printer search
 */
public final class BjnpUtil {
    public static final byte[] QUERY_PACKET = new byte[]{66,74,78,80,01,0x30,00,00,00,00,00,00,00,00,00,04,00,00,00,00};
    public static final byte[] RESPONSE_HEADER = new byte[]{66,74,78,80,(byte)0x81,0x30,00,00};
    public static final byte[] SHORT_PACKET = new byte[]{66,74,78,80,0,0,0,0,0,0,0,0,0,0,0,0};
    public static final byte[] ERROR_HEADER = new byte[]{66,74,78,80,(byte)0x80,0,0,0};

    /*
     * contact the device and return its device id
     */
    public static String queryPrinterName(String ipObj) {
        // Stays null when the host is null, on any socket or lookup failure, on interruption, and
        // when no usable reply arrives in five attempts.
        String deviceid = null;
        if (ipObj != null) {
            byte[] buffer = new byte[4096];
            DatagramSocket socket = null;
            try
            {
                socket = new DatagramSocket();
                socket.setSoTimeout(1000);

                // send device id query
                DatagramPacket broadcastPacket = new DatagramPacket(BjnpUtil.QUERY_PACKET, BjnpUtil.QUERY_PACKET.length, InetAddress.getByName(ipObj), Integer.getInteger("printer.bjnp.port", 8611));
                DatagramPacket respPacket = new DatagramPacket(buffer, buffer.length);
                socket.send(broadcastPacket);
                Thread.sleep(100);

                int responseLength = 0;

                // A timed-out or failed receive pauses and retries, but a reply without the header
                // or with a bad length ends the loop at once.
                for (int i=0; i<5; i++)
                {
                    try
                    {
                        socket.receive(respPacket);
                        byte[] data = respPacket.getData();

                        // find response
                        byte[] response = NetUtils.findPattern(RESPONSE_HEADER, data, 8);
                        if (response == null || response.length < 16)
                            break;

                        // Bytes 12–15 form a big-endian 32-bit length. A first byte of 0x80 or
                        // more overflows to a negative int, and the lower-bound check below
                        // rejects it.
                        responseLength = 0;

                        // compute response length
                        responseLength += (response[12]&0xff)*0x100_0000;
                        responseLength += (response[13]&0xff)*0x1_0000;
                        responseLength += (response[14]&0xff)*0x100;
                        responseLength += (response[15]&0xff);

                        // response too long or malformed
                        if (responseLength < 2
                                || responseLength > response.length-16
                                || responseLength > 1024)
                            break;

                        responseLength -= 2;  // the payload has 2 bytes before the device id
                        // Example: a length field of 0x0000001A (26) needs a response of at least
                        // 42 bytes; 24 bytes are then copied from offset 18, ending at offset 42.
                        byte[] stringBytes = new byte[responseLength];
                        System.arraycopy(response, 18, stringBytes, 0, responseLength);
                        deviceid = new String(stringBytes, StandardCharsets.US_ASCII);
                        break;
                    } catch (IOException ioe) {
                        NetUtils.pauseShort();
                    }
                }
            } catch (IOException ignored) {
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller; deviceid stays null.
                Thread.currentThread().interrupt();
            }
            if (socket != null)
                socket.close();
        }

        return deviceid;
    }
}
