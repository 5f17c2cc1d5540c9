/*
 * Holds one TCP session's state and performs its request/reply exchanges. Requests use 16-byte
 * headers with the sequence number in bytes 8–9, the session ID in 10–11 and a big-endian payload
 * length in 12–15, followed by the payload. Every request is built in the one sendBuffer and every
 * reply is collected into receiveBuffer by readResponse, so calls must not overlap.
 * ImageLoader.connectToServer fills host, port, sessionId and the streams; disconnect closes them
 * and clears these fields.
 */
package app.obratia;

import app.net.NetUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;


public final class ServerConnection {
	public static final byte[] openRequest = {
		0x43, 0x50, 0x4e, 0x50, 0x01, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, (byte) 0x88,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
	};
	public static final byte[] queryRequest = {
		0x43, 0x50, 0x4e, 0x50, 0x01, 0x11, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00,	0x00, 0x00,
	};
	public static final byte[] readRequest = {
		0x43, 0x50, 0x4e, 0x50, 0x01, 0x21, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
	};
	
	/**
	 * Each reply prefix matches its request in byte 5, with byte 4 changed from 0x01 to 0x81;
	 * findPattern searches for these prefixes.
	 */
	public static final byte[] readReplyHeader = {
		0x43, 0x50, 0x4e, 0x50, (byte) 0x81, 0x21, 0x00, 0x00,
	};

	public static final byte[] magic = { 0x43, 0x50, 0x4e, 0x50 };

	public static final byte[] statusRequest = {
		0x43, 0x50, 0x4e, 0x50, 0x01, 0x14, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00,	0x00, 0x04,
		0x00, 0x00, 0x00, 0x1e,
	};
	public static final byte[] statusReply = {
		0x43, 0x50, 0x4e, 0x50, (byte) 0x81, 0x14, 0x00, 0x00,
	};

	public static final byte[] keepAliveRequest = {
		0x43, 0x50, 0x4e, 0x50, 0x01, 0x51, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
	};
	public static final byte[] keepAliveReply = {
		0x43, 0x50, 0x4e, 0x50, (byte) 0x81, 0x51, 0x00, 0x00,
	};

	public static final byte[] checkRequest = {
		0x43, 0x50, 0x4e, 0x50, 0x01, 0x52, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x04,
		0x00, 0x00, (byte) 0x84, 0x00
	};
	public static final byte[] checkReply = { 0x43, 0x50, 0x4e, 0x50, (byte) 0x81, 0x52 };
	
	/**
	 * Bounds the size of any reply that readResponse can collect.
	 */
	public byte[] receiveBuffer = new byte[8256];
	/**
	 * 33,856 bytes; getChunkSize and sendData cap the payload at this length minus the 16-byte
	 * header, which is 33,840.
	 */
	public byte[] sendBuffer = new byte[1024 * 33 + 64];
	public int maxChunkSize = 33792;
	public int sequence = 1;
	/**
	 * Resume position and length sent by connectToServer; disconnect leaves them untouched so a
	 * later resume can reuse them.
	 */
	public long offset = 0;
	public long length = 0;
	public Socket socket = null;
	public DataInputStream input = null;
	public DataOutputStream output = null;
	public int sessionId = 0;
	public String host = null;
	public int port = 0;
	private final static int RETRY_MSEC = 10;
	private final static int MAXRETRY = 4;
	private final static int SOCKET_WAIT = 4000;

	/**
	 * Pre-increments and wraps anything past 0xffff back to 1, so values stay within 1..65535 and
	 * fit the two header bytes; the first call returns 2.
	 */
	public int nextSequence()
	{
		this.sequence += 1;
		if (this.sequence < 1 || this.sequence > 0xffff)
			this.sequence = 1;
		return this.sequence;
	}

	/**
	 * Closes the TCP socket, then, if a session exists, sends a 16-byte UDP request with the
	 * sequence number and session ID to port 8609 and waits up to 1 s for a reply. Errors are
	 * ignored, and all session fields except offset and length are cleared regardless of outcome.
	 */
	public void disconnect() {
		DatagramSocket clientSocket = null;
		DatagramPacket sendPacket = null;
		DatagramPacket rcvPacket = null;

		try {
			if (this.socket != null)
				this.socket.close();
		} catch (IOException e) { }
		if (this.sessionId != 0 && host != null) {
			try {
				System.arraycopy(queryRequest, 0, sendBuffer, 0, 16);
				int seq = this.nextSequence();
				this.sendBuffer[ 8] =(byte) ((seq & 0xFF00) >>> 8);
				this.sendBuffer[ 9] =(byte) (seq & 0xFF);
				this.sendBuffer[10] =(byte)((this.sessionId & 0xFF00) >>> 8);
				this.sendBuffer[11] =(byte) (this.sessionId & 0xFF);
				this.sendBuffer[4] = (byte) 0x01;
				this.sendBuffer[5] = (byte) 0x11;

				clientSocket = new DatagramSocket();
				clientSocket.setSoTimeout(1000);
				sendPacket = new DatagramPacket(sendBuffer, 16, InetAddress.getByName(this.host), 8609);
				clientSocket.send(sendPacket);
				NetUtils.pauseShort();
				rcvPacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
				clientSocket.receive(rcvPacket);
				
				int l = ((receiveBuffer[6] & 0xFF) * 256) + (receiveBuffer[7] & 0xFF);
				int s = ((receiveBuffer[8] & 0xFF) * 256) + (receiveBuffer[9] & 0xFF);
			}
			catch (IOException e)
			{ }
			finally
			{
				if (clientSocket != null)
					clientSocket.close();
			}
		}
		this.socket = null;
		this.input = null;
		this.output = null;
		this.sessionId = 0;
		this.host = null;
		this.port = 0;
	}

	/**
	 * Sends the keep-alive request and reads the big-endian value at reply bytes 16–19 as the
	 * chunk size. Errors and negative values give 4096, and values above 33,840 are clamped; for
	 * example, 65,536 becomes 33,840.
	 */
	public int getChunkSize()
	{
		DataInputStream stream = this.input;
		DataOutputStream output = this.output;
		if (stream == null || output == null || this.sessionId == 0)
			return 4096;
		byte[] send = this.sendBuffer;
		byte[] rcv = this.receiveBuffer;
		int size = 0;
		try {
			System.arraycopy(keepAliveRequest, 0, send, 0, 16);
			int seq = this.nextSequence();
			send[8] = (byte)((seq & 0xFF00) >>> 8);
			send[9] = (byte)(seq & 0xFF);
			int sid = this.sessionId;
			send[10] = (byte)((sid & 0xFF00) >>> 8);
			send[11] = (byte)(sid & 0xFF);
			output.write(send, 0, 16);
			output.flush();
			NetUtils.sleep(RETRY_MSEC);
			size = readResponse(stream);
			if (size < 16)
				throw new IOException();
			byte[] pkt = NetUtils.findPattern(keepAliveReply, rcv, 8);
			if (pkt == null)
				throw new IOException();
			System.arraycopy(pkt, 0, rcv, 0, pkt.length);
			size = ((rcv[16] & 0xFF) * 0x01000000) + ((rcv[17] & 0xFF) * 0x00010000) +
				((rcv[18] & 0xFF) * 0x00000100) + (rcv[19] & 0xFF);
		}
		catch (IOException e) { size = 4096; }
		if (size < 0)
			size = 4096;
		else if (size > send.length - 16)
			size = send.length - 16;
		return size;
	}
	
	/**
	 * Sends the 20-byte check request with its 4-byte payload and looks for the reply prefix;
	 * errors are swallowed and no field changes.
	 */
	public void checkConnection()
	{
		byte[] rcv = this.receiveBuffer;
		byte[] send = this.sendBuffer;
		if (this.input == null || this.output == null || this.sessionId == 0)
			return;
		try {
			System.arraycopy(checkRequest, 0, send, 0, 20);
			int seq = this.nextSequence();
			send[8] = (byte)((seq & 0xFF00) >>> 8);
			send[9] = (byte)(seq & 0xFF);
			int sid = this.sessionId;
			send[10] = (byte)((sid & 0xFF00) >>> 8);
			send[11] = (byte)(sid & 0xFF);
			send[16] = (byte)0x00;
			send[17] = (byte)0x00;
			send[18] = (byte)0x84;
			send[19] = (byte)0x00;
			this.output.write(send, 0, 20);
			this.output.flush();
			NetUtils.sleep(RETRY_MSEC);
			int l = readResponse(this.input);
			if (l < 16)
				throw new IOException();
			byte[] pkt = NetUtils.findPattern(checkReply, rcv, 6);
			if (pkt == null)
				throw new IOException();
			int minWidth = rcv[6] & 0xFF;
			int minHeight = rcv[7] & 0xFF;
		}
		catch (IOException e) { }
	}
	
	/**
	 * Sends the status request with payload 00 00 00 50 and only checks that a matching reply
	 * arrives; errors are swallowed.
	 */
	public void requestStatus()
	{
		byte[] send = this.sendBuffer;
		if (this.input == null || this.output == null || this.sessionId == 0)
			return;
		try {
			System.arraycopy(statusRequest, 0, send, 0, 20);
			int seq = this.nextSequence();
			send[8] = (byte)((seq & 0xFF00) >>> 8);
			send[9] = (byte)(seq & 0xFF);
			int sid = this.sessionId;
			send[10] = (byte)((sid & 0xFF00) >>> 8);
			send[11] = (byte)(sid & 0xFF);
			send[16] = (byte)0x00;
			send[17] = (byte)0x00;
			send[18] = (byte)0x00;
			send[19] = (byte)0x50;
			this.output.write(send, 0, 20);
			this.output.flush();
			NetUtils.sleep(RETRY_MSEC);
			int l = readResponse(this.input);
			if (l < 16)
				throw new IOException();
			byte[] pkt = NetUtils.findPattern(statusReply, this.receiveBuffer, 8);
			if (pkt == null)
				throw new IOException();
		}
		catch (IOException e) { }
	}

	/**
	 * Sends data from offset in repeated requests, each carrying every byte not yet accepted; the
	 * reply's bytes 16–19 say how many were taken. The chunk is the smallest of maxChunkSize,
	 * length and the buffer's payload room, so with maxChunkSize 33,792 and length 64 it is 64.
	 * Returns the count accepted once the whole chunk is taken, the 4 s limit passes, no reply
	 * arrives in time or a socket timeout occurs; a stream error or bad reply returns -1. At most
	 * one chunk is sent per call.
	 */
	public int sendData(int offset, int length, byte[] data)
	{
		if (this.socket == null || this.input == null
		|| this.output == null || this.sessionId == 0
		|| data == null || length < 1)
			return -1;
		DataInputStream stream = this.input;
		DataOutputStream output = this.output;
		byte[] send = this.sendBuffer;
		byte[] rcv = this.receiveBuffer;
		final int MAXTIME = 4000;
		int maxChunkSize = this.maxChunkSize < length ? this.maxChunkSize : length;
		if (maxChunkSize > send.length - 16)
			maxChunkSize = send.length - 16;
		// The copy must fit inside data; with data.length 64 and a chunk of 64, only offset 0
		// passes.
		if (maxChunkSize < 0 || offset < 0 || offset > data.length - maxChunkSize)
			return -1;
		int sent = 0;
		long maxTime = System.currentTimeMillis();
		try
		{
			for (;;)
			{
				// stop after MAXTIME ms and report what was sent so far
				long timePos = System.currentTimeMillis();
				boolean done = false;
				if (MAXTIME + maxTime < timePos)
				{
					maxTime = timePos;
					done = true;
				}
				if (done)
					break;

				System.arraycopy(readRequest, 0, send, 0, 16);
				int seq = nextSequence();
				send[8] = (byte)((seq & 0xFF00) >>> 8);
				send[9] = (byte)(seq & 0xFF);
				int sid = sessionId;
				send[10] = (byte)((sid & 0xFF00) >>> 8);
				send[11] = (byte)(sid & 0xFF);
				// Bytes still to send in this chunk; on the first pass this is the whole chunk.
				int dsize = maxChunkSize - sent;
				send[12] = (byte)((dsize & 0xFF000000) >>> 24);
				send[13] = (byte)((dsize & 0x00FF0000) >>> 16);
				send[14] = (byte)((dsize & 0x0000FF00) >>> 8);
				send[15] = (byte)(dsize & 0xFF);
				System.arraycopy(data, sent + offset, send, 16, dsize);
				for (int i = 0; i < MAXRETRY; ++i)
				{
					try { output.write(send,0,16+dsize); output.flush(); }
					catch (SocketTimeoutException e) { if (i >= MAXRETRY) throw e; continue; }
					break;
				}
				int l = readResponse(stream);
				if (l < 0)
					throw new IOException();
				if (l == 0)
					return sent;
				byte[] pkt = NetUtils.findPattern(readReplyHeader, rcv, 8);
				if (pkt == null)
					throw new IOException();
				System.arraycopy(pkt, 0, rcv, 0, pkt.length);
				int requested = dsize;
				dsize = ((rcv[16] & 0xFF) * 0x01000000) + ((rcv[17] & 0xFF) * 0x00010000) + ((rcv[18] & 0xFF) * 0x00000100) + (rcv[19] & 0xFF);
				// A negative count, or more bytes accepted than were sent, is treated as a stream
				// error.
				if (dsize < 0 || dsize > requested)
					throw new IOException();
				sent += dsize;
				if (sent >= maxChunkSize)
					return sent;
				// Pauses 200 ms before sending the remainder.
				NetUtils.sleep(200);
			}
		}
		catch (SocketTimeoutException e)
		{
			// A write or read timeout counts as partial success and reports the bytes taken so
			// far.
			return sent;
		}
		catch (IOException e) { sent = -1; }
		return sent;
	}

	// Reads one reply packet into receiveBuffer; returns its byte count,
	// 0 if no complete packet arrived in time, -1 on a stream error.
	public int readResponse(DataInputStream stream)
	{
		int l = 0, total = 0;
		long maxTime = System.currentTimeMillis();
		for (;;)
		{
			long checkTime = System.currentTimeMillis();
			boolean timeout = false;
			// checkTime is replaced by maxTime when the limit has not passed, so maxTime never
			// moves and the 4 s limit counts from the start of the call.
			if (SOCKET_WAIT + maxTime < checkTime) {
				timeout = true;
			} else {
				checkTime = maxTime;
			}
			if (timeout)
				return 0;
			// A full buffer without a complete packet counts as no packet.
			if (total >= this.receiveBuffer.length)
				return 0;
			byte[] rcv = this.receiveBuffer;
			l = 0;
			// A read timeout leaves l at 0, and the loop keeps reading until the 4 s limit.
			try { l = stream.read(rcv, total, rcv.length - total); }
			catch (SocketTimeoutException e) { }
			catch (IOException e) { break; }
			if (l < 0)
				break;
			maxTime = checkTime;
			total += l;

			// With at least a header's worth of bytes, the header is found by its magic prefix and
			// moved to the start; the packet needs its payload length plus 16 bytes, so a length
			// field of 4 needs 20.
			if (total >= 16) {
				byte[] pkt = NetUtils.findPattern(magic, rcv, 4);
				if (pkt == null)
					return 0;
				System.arraycopy(pkt, 0, rcv, 0, pkt.length);
				total = Math.max(0, total - (rcv.length - pkt.length));
				int pktSize = ((rcv[12] & 0xFF) * 0x01000000) + ((rcv[13] & 0xFF) * 0x00010000) +
					((rcv[14] & 0xFF) * 0x00000100) + (rcv[15] & 0xFF) + 16;
				if (total >= pktSize)
					return total;
			}
		}
		return -1;
	}
}
