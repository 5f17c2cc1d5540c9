/*
 * Client for a device that speaks a framed binary protocol: connect asks for a session over UDP,
 * then opens a TCP socket to the same host and port. read, write, ping and setOption each build a
 * header in the shared sendBuffer, stamp it with the next sequence number and the session id,
 * write it to the TCP stream, and check the reply that readFrame collects against an 8-byte reply
 * prefix. open, or connect, must succeed before any other call does anything, and close or
 * disconnect ends the session and clears the state. protocolVersion picks the default port, the
 * version byte of each header and the TCP read timeout.
 */
package scanner.network;

import app.net.NetUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public final class NetScanConnection implements ScanConnection {

    /**
     * Set only by the constructors: 1 for the no-argument one and 2 for the other, and every
     * branch below tests for 2 and treats anything else as 1.
     */
    public final int protocolVersion;
    /**
     * Collects UDP replies in connect and disconnect; a reply is parsed straight from its first
     * bytes, so a shorter datagram leaves bytes from an earlier one in place.
     */
    public final byte[] receiveBuffer;
    /**
     * Reused by every request, so each method rewrites the header bytes it needs, and any byte it
     * does not set keeps whatever the last request left there.
     */
    public final byte[] sendBuffer;
    /**
     * Last sequence number handed out; nextSequence keeps it in 1..65535 so it fits in header
     * bytes 8-9.
     */
    public int sequence;
    public Socket socket;
    public DataInputStream input;
    public DataOutputStream output;
    /**
     * Zero means no session; read, write, ping and setOption do nothing while it is zero, and only
     * its low 16 bits go into header bytes 10-11.
     */
    public int sessionId;
    public String host;
    public int port;
    public boolean closed;
    /**
     * sessionKeyHigh counts connect requests the device has refused since the last accepted one,
     * and sessionKeyLow holds the 32-bit value from bytes 16-19 of the latest refusal; both go
     * back to the device on the next connect.
     */
    public long sessionKeyHigh;
    public long sessionKeyLow;

    public static final byte[] hostTagA;
    public static final byte[] hostTagB;
    public static final byte[] docTagV1;
    public static final byte[] docTagV2;
    public static final byte[] connectPacket;
    public static final byte[] disconnectPacket;
    public static final byte[] writeProbePacket;
    public static final byte[] writeReplyV1;
    public static final byte[] writeReplyV2;
    public static final byte[] readRequestPacket;
    public static final byte[] frameHeader;
    public static final byte[] readReplyV1;
    public static final byte[] readReplyV2;
    public static final byte[] pingPacket;
    public static final byte[] pingReply;
    public static final byte[] optionPacketV2;
    public static final byte[] optionPacketV1;
    public static final byte[] optionReply;

    /**
     * Protocol version 1 with default port 8611.
     */
    public NetScanConnection() {
        protocolVersion = 1;
        receiveBuffer = new byte[24768];
        sendBuffer = new byte[24768];
        sequence = 1;
        socket = null;
        input = null;
        output = null;
        sessionId = 0;
        host = null;
        port = 8611;
        closed = false;
        sessionKeyHigh = 0;
        sessionKeyLow = 0;
    }

    /**
     * Protocol version 2 with default port 8612.
     */
    public NetScanConnection(int i) {
        protocolVersion = 2;
        receiveBuffer = new byte[24768];
        sendBuffer = new byte[24768];
        sequence = 1;
        socket = null;
        input = null;
        output = null;
        sessionId = 0;
        host = null;
        port = 8612;
        closed = false;
        sessionKeyHigh = 0;
        sessionKeyLow = 0;
    }

    // Reads one frame: a 16-byte header (payload length in bytes 12-15) followed by the payload
    public final byte[] readFrame(DataInputStream stream) {
        // Bytes that arrive after the end of a frame stay in the returned array and are not
        // carried over to the next call.
        byte[] buffer = new byte[2048];
        // A device that has sent no whole frame within 40 s, the longest socket timeout here, has
        // stopped replying
        long startTime = System.currentTimeMillis();
        byte[] accumulated = null;

        while (!closed) {
            int bytesRead;
            try {
                // Returns -1 only at end of stream, which ends the call with null.
                bytesRead = stream.read(buffer);
                if (bytesRead < 0)
                    break;
            } catch (SocketTimeoutException timeoutException) {
                timeoutException.toString();
                if (startTime + 40000L <= System.currentTimeMillis())
                    break;
                NetUtils.sleep(500);
                continue;
            } catch (IOException ioException) {
                ioException.toString();
                break;
            }
            accumulated = NetUtils.appendBytes(accumulated, buffer, bytesRead);
            if (accumulated == null)
                break;
            // Fewer than 16 bytes cannot hold the length field yet, so the loop waits and reads
            // more.
            if (accumulated.length < 16) {
                NetUtils.sleep(500);
                continue;
            }
            // The array returned is treated as starting with the 4-byte header prefix; when no
            // prefix is found the call gives up and returns null.
            byte[] frame = NetUtils.findPattern(frameHeader, accumulated, 4);
            if (frame == null)
                break;
            // Big-endian 32-bit length: bytes 0, 0, 1, 4 give 1 * 256 + 4 = 260, so the inner loop
            // reads until the frame holds at least 276 bytes.
            int payloadLength = (frame[12] & 255) * 16777216 + (frame[13] & 255) * 65536
                    + (frame[14] & 255) * 256 + (frame[15] & 255);
            // The 40 s limit counts from the start of the call, so a frame that trickles in slowly
            // can still be cut off.
            while (frame.length < payloadLength + 16) {
                if (closed) return null;
                try {
                    bytesRead = stream.read(buffer);
                    if (bytesRead < 0)
                        return null;
                } catch (SocketTimeoutException timeoutException) {
                    timeoutException.toString();
                    if (startTime + 40000L <= System.currentTimeMillis())
                        return null;
                    NetUtils.sleep(500);
                    continue;
                } catch (IOException ioException) {
                    ioException.toString();
                    return null;
                }
                frame = NetUtils.appendBytes(frame, buffer, bytesRead);
                if (frame == null)
                    return null;
            }
            return frame;
        }
        return null;
    }

    /**
     * With waitBeforeClose the socket stays open for 40 s before closing, and no UDP notice is
     * sent; without it the socket closes at once and the device is told over UDP. Either way every
     * session field is cleared at the end.
     */
    public final void disconnect(boolean waitBeforeClose) {
        try {
            if (socket != null) {
                if (waitBeforeClose)
                    NetUtils.sleep(40000);
                socket.close();
            }
        } catch (IOException ignored) {
        }
        // Checked before the fields are cleared, so a call made when no session exists only drops
        // the socket.
        if (sessionId != 0 && host != null && port != 0) {
            int session = sessionId;
            // Tell the device over UDP that the session ends
            sendNotice:
            if (!waitBeforeClose) {
                // Builds a 16-byte notice: the template, the sequence in bytes 8-9, the session in
                // bytes 10-11 and the protocol version in byte 4.
                for (int j = 0; j < 16 && j < disconnectPacket.length; j++)
                    sendBuffer[j] = disconnectPacket[j];
                int seq = nextSequence();
                sendBuffer[8] = (byte) (seq >>> 8 & 0xff);
                sendBuffer[9] = (byte) (seq & 0xff);
                sendBuffer[10] = (byte) (session >>> 8 & 0xff);
                sendBuffer[11] = (byte) (session & 0xff);
                if (protocolVersion == 2) {
                    sendBuffer[4] = 2;
                    sendBuffer[5] = 17;
                } else {
                    sendBuffer[4] = 1;
                    sendBuffer[5] = 17;
                }
                // A failed send closes the socket and skips the wait for an answer; the session is
                // still cleared below.
                DatagramSocket datagramSocket = null;
                try {
                    datagramSocket = new DatagramSocket();
                    datagramSocket.setSoTimeout(1000);
                    datagramSocket.send(new DatagramPacket(sendBuffer, 16,
                            InetAddress.getByName(host), port));
                } catch (IOException sendError) {
                    if (datagramSocket != null)
                        datagramSocket.close();
                    break sendNotice;
                }
                NetUtils.pauseShort();
                DatagramPacket replyPacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
                boolean received = false;
                // Up to ten receives, each limited by the 1 s socket timeout plus a short pause,
                // so an absent reply delays the call by at least ten seconds.
                for (int attempt = 0; attempt < 10; attempt++) {
                    try {
                        datagramSocket.receive(replyPacket);
                        received = true;
                        break;
                    } catch (IOException receiveError) {
                        receiveError.toString();
                    }
                    NetUtils.pauseShort();
                }
                // The reply only affects what is read from it; the session is cleared whether or
                // not it matches.
                datagramSocket.close();
                if (received) {
                    int status = (receiveBuffer[6] & 255) * 256 + (receiveBuffer[7] & 255);
                    int ackSequence = (receiveBuffer[8] & 255) * 256 + (receiveBuffer[9] & 255);
                    if (ackSequence == seq && status == 0) {
                        int closedSession = (receiveBuffer[10] & 255) * 256 + (receiveBuffer[11] & 255);
                    }
                }
            }
        }
        // port becomes 0 too, so a later call to connect must supply a port again.
        socket = null;
        input = null;
        output = null;
        sessionId = 0;
        host = null;
        port = 0;
    }

    /**
     * Increments first, so the first value handed out is 2; from 65535 it goes to 65536 and is
     * reset to 1, so 0 is never returned.
     */
    public final int nextSequence() {
        sequence++;
        if (1 > sequence || 0xffff < sequence)
            sequence = 1;
        return sequence;
    }

    @Override
    public final void close() {
        disconnect(false);
    }

    /**
     * Returns 0 when connected, -2 when hostName is null or a socket or stream is still set, -1
     * when the UDP exchange gives no session id, and -3 when the TCP connection fails; on -3
     * disconnect has sent the UDP notice and cleared the session.
     */
    public final int connect(int port, String hostName) {
        if (hostName == null)
            return -2;
        if (socket != null || input != null || output != null)
            return -2;
        host = hostName;
        this.port = port;
        // The first 24 bytes come from the template; the tag blocks below go to offsets 24, 88 and
        // 152, and the datagram sent is 408 bytes long.
        for (int j = 0; j < 24 && j < connectPacket.length; j++)
            sendBuffer[j] = connectPacket[j];
        int seq = nextSequence();
        sendBuffer[8] = (byte) (seq >>> 8 & 0xff);
        sendBuffer[9] = (byte) (seq & 0xff);
        byte[] hostTag = hostTagB;
        byte[] appTag = hostTagA;
        if (protocolVersion == 2) {
            sendBuffer[4] = 2;
            sendBuffer[5] = 16;
            System.arraycopy(appTag, 0, sendBuffer, 24, 16);
            System.arraycopy(hostTag, 0, sendBuffer, 88, 24);
            System.arraycopy(docTagV2, 0, sendBuffer, 152, 32);
        } else {
            sendBuffer[4] = 1;
            sendBuffer[5] = 16;
            System.arraycopy(appTag, 0, sendBuffer, 24, 16);
            System.arraycopy(hostTag, 0, sendBuffer, 88, 24);
            System.arraycopy(docTagV1, 0, sendBuffer, 152, 32);
        }

        // Values left by a previously rejected connect request
        if (sessionKeyHigh > 0) {
            // Only the low 32 bits of each value fit into bytes 16-19 and 20-23; when
            // sessionKeyHigh is 0 these bytes keep the zeros copied from connectPacket.
            sendBuffer[16] = (byte) (sessionKeyHigh >>> 24);
            sendBuffer[17] = (byte) (sessionKeyHigh >>> 16);
            sendBuffer[18] = (byte) (sessionKeyHigh >>> 8);
            sendBuffer[19] = (byte) sessionKeyHigh;
            sendBuffer[20] = (byte) (sessionKeyLow >>> 24);
            sendBuffer[21] = (byte) (sessionKeyLow >>> 16);
            sendBuffer[22] = (byte) (sessionKeyLow >>> 8);
            sendBuffer[23] = (byte) sessionKeyLow;
        }

        // Stays 0 on a send error, on silence, on a reply to another sequence number, and on a
        // refusal, and any of these makes connect return -1.
        int newSession = 0;
        // send connect packet
        exchange:
        {
            DatagramSocket datagramSocket = null;
            try {
                datagramSocket = new DatagramSocket();
                datagramSocket.setSoTimeout(1000);
                datagramSocket.send(new DatagramPacket(sendBuffer, 408,
                        InetAddress.getByName(hostName), port));
            } catch (IOException sendError) {
                sendError.toString();
                if (datagramSocket != null)
                    datagramSocket.close();
                break exchange;
            }

            NetUtils.pauseShort();
            DatagramPacket replyPacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
            boolean received = false;
            // Same wait as in disconnect: up to ten 1 s receive attempts, each followed by a short
            // pause.
            for (int attempt = 0; attempt < 10; attempt++) {
                try {
                    datagramSocket.receive(replyPacket);
                    received = true;
                    break;
                } catch (IOException receiveError) {
                    receiveError.toString();
                }
                NetUtils.pauseShort();
            }
            datagramSocket.close();

            // receive session id
            if (received) {
                int status = (receiveBuffer[6] & 255) * 256 + (receiveBuffer[7] & 255);
                int ackSequence = (receiveBuffer[8] & 255) * 256 + (receiveBuffer[9] & 255);
                // A reply whose bytes 8-9 differ from the sequence just sent is ignored, so stale
                // datagrams cannot set the session.
                if (ackSequence == seq) {
                    // Status 0 means accepted: bytes 10-11 are the session id, and the retry
                    // values are reset so the next connect starts clean.
                    if (status == 0) {
                        newSession = (receiveBuffer[10] & 255) * 256 + (receiveBuffer[11] & 255);
                        sessionKeyHigh = 0;
                        sessionKeyLow = 0;
                    } else {
                        // On a refusal the counter grows and the device's value is kept, so the
                        // next connect sends them back in bytes 16-23, for example 1 and the four
                        // reply bytes after the first refusal.
                        sessionKeyHigh++;
                        sessionKeyLow = (receiveBuffer[16] & 255) * 16777216L
                                + (receiveBuffer[17] & 255) * 65536L
                                + (receiveBuffer[18] & 255) * 256L
                                + (receiveBuffer[19] & 255);
                    }
                }
            }
        }

        // A device that accepts but answers with session 0 is treated the same as no answer.
        sessionId = newSession;
        if (sessionId == 0) {
            host = null;
            this.port = 0;
            return -1;
        }
        NetUtils.pauseShort();
        boolean connected = false;
        try {
            socket = new Socket();
            InetSocketAddress address = new InetSocketAddress(host, this.port);
            // Connection setup may take up to 3 s; after that the read timeout is 1 s for version
            // 1 and 40 s for version 2, which readFrame's own 40 s limit works with.
            socket.connect(address, 3000);
            if (protocolVersion == 1)
                socket.setSoTimeout(1000);
            else
                socket.setSoTimeout(40000);
            socket.setTcpNoDelay(true);
            input = new DataInputStream(socket.getInputStream());
            output = new DataOutputStream(socket.getOutputStream());
            connected = true;
            NetUtils.pauseShort();
            // setOption reports no result, so the connection counts as open even if the option
            // exchange fails.
            if (protocolVersion == 1)
                setOption(80);
            else
                setOption(30);
        } catch (IOException ioException) {
            ioException.toString();
        }
        if (!connected)
            disconnect(false);
        if (connected)
            return 0;
        return -3;
    }

    /**
     * Returns true only when a frame comes back that contains the ping reply prefix; a missing
     * session, a closed stream or a wrong reply all give false.
     */
    public final boolean ping() {
        boolean alive = false;
        if (socket != null && input != null && output != null && sessionId != 0) {
            // The sequence advances twice per ping; only the second value is written into the
            // header.
            nextSequence();
            try {
                for (int j = 0; j < 16 && j < pingPacket.length; j++)
                    sendBuffer[j] = pingPacket[j];
                int seq = nextSequence();
                sendBuffer[8] = (byte) (seq >>> 8 & 0xff);
                sendBuffer[9] = (byte) (seq & 0xff);
                sendBuffer[10] = (byte) (sessionId >>> 8 & 0xff);
                sendBuffer[11] = (byte) (sessionId & 0xff);
                output.write(sendBuffer, 0, 16);
                output.flush();
                NetUtils.sleep(10);
                byte[] pingFrame = readFrame(input);
                if (pingFrame == null)
                    throw new IOException();
                if (NetUtils.findPattern(pingReply, pingFrame, 8) == null)
                    throw new IOException();
                alive = true;
            } catch (IOException ignored) {
            }
        }
        return alive;
    }

    /**
     * Sends a 20-byte request whose template gives a payload length of 4 in bytes 12-15, matching
     * the four bytes 16-19 set below; failures return silently.
     */
    public final void setOption(int amplitude) {
        if (socket == null || input == null || output == null || sessionId == 0)
            return;
        try {
            if (protocolVersion == 2) {
                for (int k = 0; k < 20 && k < optionPacketV2.length; k++)
                    sendBuffer[k] = optionPacketV2[k];
            } else {
                for (int k = 0; k < 20 && k < optionPacketV1.length; k++)
                    sendBuffer[k] = optionPacketV1[k];
            }
            int seq = nextSequence();
            sendBuffer[8] = (byte) (seq >>> 8 & 0xff);
            sendBuffer[9] = (byte) (seq & 0xff);
            sendBuffer[10] = (byte) (sessionId >>> 8 & 0xff);
            sendBuffer[11] = (byte) (sessionId & 0xff);
            sendBuffer[16] = 0;
            sendBuffer[17] = 0;
            sendBuffer[18] = 0;
            // Only the low 8 bits of amplitude are sent, so 300 goes out as 44.
            sendBuffer[19] = (byte) (amplitude & 0xff);
            output.write(sendBuffer, 0, 20);
            output.flush();
            NetUtils.sleep(10);
            byte[] optionFrame = readFrame(input);
            if (optionFrame == null)
                throw new IOException();
            // The reply is checked only for this prefix; nothing else in it is read.
            if (NetUtils.findPattern(optionReply, optionFrame, 8) == null)
                throw new IOException();
        } catch (IOException ioException) {
            return;
        }
    }

    @Override
    public final int open(String hostName) {
        // Uses the default port for the protocol version, not the current port field, which
        // disconnect may have set to 0.
        int result = connect(protocolVersion == 2 ? 8612 : 8611, hostName);
        return result;
    }

    @Override
    public final byte[] read() {
        // Returns the payload of the device's reply, or null when there is no session, the
        // exchange fails or the reply is malformed.
        if (socket == null || input == null || output == null || sessionId == 0)
            return null;
        DataInputStream stream = input;
        SocketTimeoutException timeoutException;

        try {
            int seq = nextSequence();
            for (int j = 0; j < 16 && j < readRequestPacket.length; j++)
                sendBuffer[j] = readRequestPacket[j];
            sendBuffer[8] = (byte) (seq >>> 8 & 0xff);
            sendBuffer[9] = (byte) (seq & 0xff);
            sendBuffer[10] = (byte) (sessionId >>> 8 & 0xff);
            sendBuffer[11] = (byte) (sessionId & 0xff);
            if (protocolVersion == 2) {
                sendBuffer[4] = 2;
                sendBuffer[5] = 32;
            } else {
                sendBuffer[4] = 1;
                sendBuffer[5] = 32;
            }
            int attempt = 0;
            // A write that times out is retried, up to four attempts in all; any other IOException
            // ends the call with null.
            for (attempt = 0; attempt < 4; attempt++) {
                try {
                    output.write(sendBuffer, 0, 16);
                    output.flush();
                    break;
                } catch (SocketTimeoutException sendTimeout) {
                    if (attempt >= 4)
                        throw sendTimeout;
                    sendTimeout.toString();
                }
            }

            NetUtils.sleep(10);
            // The frame must contain the reply prefix for the protocol version, and the length and
            // payload are taken from where that prefix is found.
            byte[] dataFrame = readFrame(stream);
            if (dataFrame == null)
                throw new IOException();
            if (dataFrame.length < 16)
                throw new IOException();

            byte[] pattern;
            if (protocolVersion == 2) {
                pattern = readReplyV2;
                byte[] found = NetUtils.findPattern(pattern, dataFrame, 8);
                if (found == null)
                    throw new IOException();
                pattern = found;
            } else {
                pattern = readReplyV1;
                pattern = NetUtils.findPattern(pattern, dataFrame, 8);
                if (pattern == null)
                    throw new IOException();
            }

            if (pattern.length < 16)
                throw new IOException();
            // Big-endian length of the payload that follows the matched 16-byte header.
            int length = (pattern[12] & 255) * 0x1000000
                    + (pattern[13] & 255) * 65536
                    + (pattern[14] & 255) * 256
                    + (pattern[15] & 255);
            // A length of zero, or one longer than the bytes that arrived, is treated as a failed
            // read, so a short frame never causes an out-of-range copy.
            if (length <= 0 || length > pattern.length - 16)
                throw new IOException();
            // Example: a length field of 0, 0, 0, 10 in a 26-byte match copies bytes 16-25 into a
            // 10-byte array.
            byte[] data = new byte[length];
            int index = 0;
            while (index < length) {
                if (index < length) {
                    data[index] = pattern[16 + index];
                    index++;
                }
            }
            return data;
        } catch (SocketTimeoutException timeout) {
            timeoutException = timeout;
        } catch (IOException ioException) {
            ioException.toString();
            return null;
        }
        timeoutException.toString();
        return null;
    }

    @Override
    public final int write(byte[] data, int offset, int count) {
        // data must hold offset + count bytes, and nothing here catches the
        // IndexOutOfBoundsException that arraycopy throws when it does not.
        if (socket == null || input == null || output == null || sessionId == 0 || data == null)
            return -1;
        if (count < 1)
            return -1;
        DataInputStream stream = input;
        // At most 4096 bytes go out per call, and the return value says how many the device took;
        // for count 10000 a call returns at most 4096, and the caller must call again with the
        // offset moved on.
        int chunk = count;
        if (count > 4096)
            chunk = 4096;
        int totalSent = 0;
        long startTime = System.currentTimeMillis();

        while (true) {
            try {
                boolean timedOut = false;
                long now = System.currentTimeMillis();
                // The limit is 4 s from the start of the call; once it passes, the loop stops and
                // returns the bytes already acknowledged.
                if (startTime + 4000L < now) {
                    timedOut = true;
                    startTime = now;
                }
                // After the time limit, report what has been sent so far
                if (timedOut) break;

                if (protocolVersion == 2) {
                    for (int k = 0; k < 16 && k < writeProbePacket.length; k++)
                        sendBuffer[k] = writeProbePacket[k];
                    sendBuffer[4] = 2;
                    sendBuffer[5] = 33;
                } else {
                    for (int k = 0; k < 16 && k < writeProbePacket.length; k++)
                        sendBuffer[k] = writeProbePacket[k];
                    sendBuffer[4] = 1;
                    sendBuffer[5] = 33;
                }

                int seq = nextSequence();
                sendBuffer[8] = (byte) (seq >>> 8 & 0xff);
                sendBuffer[9] = (byte) (seq & 0xff);
                sendBuffer[10] = (byte) (sessionId >>> 8 & 0xff);
                sendBuffer[11] = (byte) (sessionId & 0xff);

                // Each round resends only what the device has not yet taken: with chunk 4096 and
                // 3000 acknowledged, the next request carries 1096 bytes and a length of 1096.
                int remaining = chunk - totalSent;
                sendBuffer[12] = (byte) (remaining >>> 24);
                sendBuffer[13] = (byte) (remaining >>> 16);
                sendBuffer[14] = (byte) (remaining >>> 8);
                sendBuffer[15] = (byte) remaining;
                // At most 4096 bytes plus a 16-byte header, well inside the 24768-byte buffer.
                System.arraycopy(data, totalSent + offset, sendBuffer, 16, remaining);

                int sendAttempt = 0;
                while (sendAttempt < 4) {
                    try {
                        output.write(sendBuffer, 0, 16 + remaining);
                        output.flush();
                        break;
                    } catch (SocketTimeoutException sendTimeout) {
                        if (sendAttempt >= 4) throw sendTimeout;
                        sendAttempt++;
                    }
                }

                byte[] response = readFrame(stream);
                if (response == null)
                    throw new IOException();

                byte[] pattern;
                if (protocolVersion == 2) {
                    pattern = NetUtils.findPattern(writeReplyV2, response, 8);
                    if (pattern == null) throw new IOException();
                } else {
                    pattern = NetUtils.findPattern(writeReplyV1, response, 8);
                    if (pattern == null) throw new IOException();
                }

                if (pattern.length < 20)
                    throw new IOException();
                // Bytes 16-19 of the reply give, big-endian, how many bytes of this request the
                // device accepted.
                int wasSent = (pattern[16] & 255) * 0x1000000
                        + (pattern[17] & 255) * 65536
                        + (pattern[18] & 255) * 256
                        + (pattern[19] & 255);
                totalSent += wasSent;

                // A partial acceptance waits 200 ms and loops to send the rest, still bounded by
                // the 4 s limit.
                if (totalSent < chunk) {
                    NetUtils.sleep(200);
                    continue;
                }
                return totalSent;
            } catch (SocketTimeoutException timeoutException) {
                // report what has been sent so far
            } catch (IOException ioException) {
                // Any other I/O failure returns -1, even when part of the data was already
                // acknowledged.
                return -1;
            }
            break;
        }
        // Reached after the time limit or a write timeout; the count may be below chunk or even 0.
        return totalSent;
    }

    static {
        // The byte tables below are fixed wire data: the tag blocks go into the connect request,
        // and each packet template starts with the 4-byte frameHeader prefix.
        hostTagA = new byte[]{0, 97, 0, 110, 0, 100, 0, 114,
                0, 111, 0, 105, 0, 100, 0, 32};
        hostTagB = new byte[]{0, 97, 0, 110, 0, 100, 0, 114,
                0, 111, 0, 105, 0, 100, 0, 32,
                0, 117, 0, 115, 0, 101, 0, 114};
        docTagV1 = new byte[]{0, 97, 0, 110, 0, 100, 0, 114,
                0, 111, 0, 105, 0, 100, 0, 32,
                0, 100, 0, 111, 0, 99, 0, 117,
                0, 109, 0, 101, 0, 110, 0, 116};
        docTagV2 = new byte[]{0, 97, 0, 110, 0, 100, 0, 114,
                0, 111, 0, 105, 0, 100, 0, 32,
                0, 115, 0, 99, 0, 97, 0, 110,
                0, 110, 0, 101, 0, 114, 0, 0};
        // In each request template byte 4 is the protocol version, which the methods overwrite as
        // needed, and byte 5 differs per operation: 16 connect, 17 disconnect, 32 read, 33 write,
        // 49 ping, 20 option.
        connectPacket = new byte[]{66, 74, 78, 80, 1, 16,
                0, 0, 0, 0, 0, 0, 0, 0, 1, -120, 0, 0,
                0, 0, 0, 0, 0, 0};
        disconnectPacket = new byte[]{66, 74, 78, 80, 1, 17, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0};
        writeProbePacket = new byte[]{66, 74, 78, 80, 1, 33, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0};
        // Each reply prefix repeats the byte 5 value of its request but has -127 or -126 in byte
        // 4, and it is matched against the first 8 bytes of a received frame.
        writeReplyV1 = (new byte[]{66, 74, 78, 80, -127, 33, 0, 0});
        writeReplyV2 = (new byte[]{66, 74, 78, 80, -126, 33, 0, 0});
        readRequestPacket = new byte[]{66, 74, 78, 80, 1, 32, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0};
        frameHeader = new byte[]{66, 74, 78, 80};
        readReplyV1 = (new byte[]{66, 74, 78, 80, -127, 32, 0, 0});
        readReplyV2 = (new byte[]{66, 74, 78, 80, -126, 32, 0, 0});
        pingPacket = new byte[]{66, 74, 78, 80, 1, 49, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0};
        pingReply = (new byte[]{66, 74, 78, 80, -127, 49, 0, 0});
        optionPacketV2 = new byte[]{66, 74, 78, 80, 2, 20, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 4, 0, 0, 0, 30};
        optionPacketV1 = new byte[]{66, 74, 78, 80, 1, 20, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 4, 0, 0, 0, 30};
        optionReply = (new byte[]{66, 74, 78, 80, -126, 20, 0, 0});
    }
}
