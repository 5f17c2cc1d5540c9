/*
 * Queries a device's info block over UDP, opens a TCP session through a UDP handshake, polls
 * status blocks and loads an image file after checking its size in pixels against PrinterInfo
 * limits. queryInfo and fetchBlock both write reply payloads into scratch before building their
 * result from it, so a later call overwrites what an earlier one left there. connectToServer must
 * succeed before fetchBlock or checkLink can do anything, because both need the socket, streams
 * and session ID it stores in connection. openImage resets the file fields and then takes the
 * plain-file or decrypting path depending on the password.
 */
package app.obratia;

import android.graphics.BitmapFactory;

import app.concurrent.SettingsHolder;
import app.media.MediaFiles;
import app.net.NetUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.crypto.CipherInputStream;

public final class ImageLoader
{
	/**
	 * Single session reused by connectToServer, fetchBlock and checkLink; its send and receive
	 * buffers are shared by every request these make.
	 */
	public final ServerConnection connection = new ServerConnection();
	public final SettingsHolder guard = new SettingsHolder(1);
	/**
	 * Receives the opened image's byte length in paramA and its pixel width and height in paramB
	 * and paramC.
	 */
	public final PrintCommand imageInfo = new PrintCommand();
	/**
	 * 4096 bytes; reply payloads longer than this are rejected by queryInfo and fetchBlock.
	 */
	public final byte[] scratch = new byte[4096];
	public final byte[] imageBuffer = new byte[512 * 1024 + 68];

	/**
	 * Milliseconds to pause after a send before reading, and between failed fetchBlock attempts.
	 */
	private final static int SOCKET_SLEEP = 10;
	private final static int READY_RETRIES = 100;

	/**
	 * Set only for unencrypted images; encrypted ones are decrypted into fileData instead, and
	 * fileLength counts the bytes for either kind.
	 */
	public RandomAccessFile file = null;
	public byte[] fileData = null;
	public int fileLength = 0;

	/**
	 * Synchronized like openImage, so a close cannot interleave with an open on the same loader.
	 */
	public synchronized void closeFile() {
		if (file != null) {
			try { file.close(); }
			catch (Exception e) { e.toString(); }
			file = null;
		}
		fileData = null;
	}

	/**
	 * Sends the 16-byte info request by UDP to port 8609 and makes up to five receive attempts
	 * with a 1 s timeout each; a timeout retries, while the first packet received ends the loop
	 * whether or not it is usable.
	 */
	public PrinterInfo queryInfo(String host) {
		final int length = scratch.length;
		guard.getClass();
		if (host == null || scratch == null || length < 1 || length < 512)
			return null;
		DatagramSocket clientSocket = null;

		// Stays -1 on timeouts, I/O errors or an oversized length, so the 512-byte check at the
		// end rejects all of these.
		int infoLength = -1;
		try {
			clientSocket = new DatagramSocket();
			clientSocket.setSoTimeout(1000);
			DatagramPacket sendPacket = new DatagramPacket(Packets.infoRequest, 16, InetAddress.getByName(host), 8609);
			byte[] rcvBuffer = new byte[4096];
			DatagramPacket rcvPacket = new DatagramPacket(rcvBuffer, rcvBuffer.length);
			clientSocket.send(sendPacket);
			NetUtils.sleep(SOCKET_SLEEP);
			for (int i = 0; i < 5; ++i) {
				try { clientSocket.receive(rcvPacket); }
				catch (InterruptedIOException e) { continue; }
				byte[] buffer = rcvPacket.getData();
				// The reply is located by searching the datagram for infoReply's first 8 bytes; a
				// packet without it ends the loop instead of waiting for another.
				byte[] pkt = NetUtils.findPattern(Packets.infoReply, buffer, 8);
				if (pkt == null)
					break;
				// Big-endian 32-bit payload length from bytes 12–15; for example 00 00 02 00 gives
				// 512.
				int dataLength = ((pkt[12] & 0xFF) * 0x01000000) + ((pkt[13] & 0xFF) * 0x00010000) +
					((pkt[14] & 0xFF) * 0x00000100) + (pkt[15] & 0xFF);
				// The payload after the 16-byte header is copied only when its length fits both
				// the found packet and scratch.
				if (dataLength <= pkt.length && dataLength <= length) {
					System.arraycopy(pkt, 16, scratch, 0, dataLength);
					infoLength = dataLength;
				}
				break;
			}
		}
		catch (IOException e) { }
		finally {
			if (clientSocket != null)
				clientSocket.close();
		}
		// Fewer than 512 payload bytes, including none at all, gives null.
		if (infoLength < 512)
			return null;
		return new PrinterInfo(scratch);
	}

	/**
	 * Polls for a status block over the TCP session, making up to READY_RETRIES attempts. Each
	 * attempt sends the info request with a fresh sequence number and the session ID, reads one
	 * reply and copies its payload into scratch. A zero-length reply is retried at once; a failure
	 * sleeps first. The result is null only when the last attempt failed, so running out of
	 * attempts on empty replies returns a response with length 0.
	 */
	public StatusResponse fetchBlock() {
		int statusCode = -1;
		int dataLength = 0;
		for (int j = 0; j < READY_RETRIES; ++j) {
			final int maxLength = scratch.length;
			byte[] sendBuffer = connection.sendBuffer;
			byte[] rcvBuffer = connection.receiveBuffer;
			// Reset on each attempt so that a connection that is not open counts as a failure.
			statusCode = -1;
			if (connection.socket != null && connection.input != null
			&& connection.output != null && connection.sessionId != 0 && scratch != null && maxLength >= 1) {
				try
				{
					System.arraycopy(Packets.infoRequest, 0, sendBuffer, 0, 16);
					int seq = connection.nextSequence();
					// Sequence number big-endian in bytes 8–9; 0x1234 gives 0x12 then 0x34. Bytes
					// 10–11 carry the session ID the same way.
					sendBuffer[ 8] =(byte)((seq & '\uFF00') >>>  8);
					sendBuffer[ 9] =(byte)(seq &  '\u00FF');
					int sid = connection.sessionId;
					sendBuffer[10] =(byte)((sid & '\uFF00') >>>  8);
					sendBuffer[11] =(byte)(sid &  '\u00FF');
					connection.output.write(sendBuffer, 0, 16);
					connection.output.flush();
					NetUtils.sleep(SOCKET_SLEEP);
					int l = connection.readResponse(connection.input);
					if (l < 16)
						throw new IOException();
					byte[] pkt = NetUtils.findPattern(Packets.infoReply, rcvBuffer, 8);
					if (pkt == null)
						throw new IOException();
					// Moving the found packet to the start of rcvBuffer lets its length be read at
					// fixed offsets 12–15.
					System.arraycopy(pkt, 0, rcvBuffer, 0, pkt.length);
					dataLength = ((rcvBuffer[12] & 0xFF) * 0x01000000) + ((rcvBuffer[13] & 0xFF) * 0x00010000) +
						((rcvBuffer[14] & 0xFF) * 0x00000100) + (rcvBuffer[15] & 0xFF);
					// Set before the size check, but an oversized length throws and the catch
					// turns it back into -1.
					statusCode = dataLength;
					if (dataLength > maxLength)
						throw new IOException();
					System.arraycopy(rcvBuffer, 16, scratch, 0, dataLength);
				}
				catch (IOException e) { statusCode = -1; }
			}
			if (statusCode >= 0) {
				// an empty reply is asked for again right away
				if (statusCode == 0) {
					continue;
				}
				break;
			}
			NetUtils.sleep(SOCKET_SLEEP);
		}
		if (statusCode < 0)
			return null;
		return new StatusResponse(scratch, statusCode);
	}
	
	/**
	 * Decrypts the whole file into fileData one byte at a time, then decodes only the image bounds
	 * and checks width and height against info's inclusive limits. Any failure along the way
	 * returns false.
	 */
	public boolean openEncryptedImage(File path, String password, PrinterInfo info) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		CipherInputStream cipherStream = null;
		InputStream s = null;
		try {
			s = new FileInputStream(path);
			cipherStream = MediaFiles.createDecryptStream(s, password);
			if (cipherStream == null)
				throw new Exception("");
			// Room for the file size plus 2 MiB; a 1,000,000-byte file gives 3,097,152 bytes, and
			// decrypted output larger than that fails.
			fileData = new byte[(int)path.length() + 2 * 1024 * 1024];
			int length = 0;
			while (true) {
				int data = cipherStream.read();
				if (data < 0)
					break;
				if (fileData.length <= length)
					throw new Exception("");
				fileData[length++] = (byte)(data & 0xFF);
			}
			fileLength = length;
			// Empty decrypted output is rejected.
			if (fileLength == 0)
				throw new Exception("");

			// With inJustDecodeBounds set, BitmapFactory only fills outWidth and outHeight and
			// allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(fileData, 0, fileLength, options);
			int imageWidth = options.outWidth;
			int imageHeight = options.outHeight;
			if (imageWidth > info.maxWidth ||
				imageHeight > info.maxHeight || imageWidth < info.minWidth || imageHeight < info.minHeight)
				throw new Exception("");
			imageInfo.paramA = fileLength;
			imageInfo.paramB = imageWidth;
			imageInfo.paramC = imageHeight;
			return true;
		}
		catch (Exception e) { e.toString(); }
		finally {
			// Closes the cipher stream first, then the underlying file stream; close errors are
			// ignored.
			try { if (cipherStream != null) cipherStream.close(); } catch (Exception e) { }
			try { if (s != null) s.close(); } catch (Exception e) { }
		}
		return false;
	}

	public synchronized boolean openImage(String path, String password, PrinterInfo info) {
		if (path.isEmpty())
			return false;
		File f = new File(path);
		file = null;
		fileData = null;
		fileLength = 0;

		// "".equals(password) is false for null, so a null password takes the encrypted branch.
		if ("".equals(password)) {
			return openPlainFile(f, info);
		} else {
			return openEncryptedImage(f, password, info);
		}
	}
	
	/**
	 * The bounds are checked before the file is opened, so an image out of range never leaves file
	 * set.
	 */
	public boolean openPlainFile(File file, PrinterInfo info) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		if (options.outWidth > info.maxWidth ||
			options.outHeight > info.maxHeight ||
			options.outWidth < info.minWidth ||
			options.outHeight < info.minHeight)
			return false;
		try { this.file = new RandomAccessFile(file, "r"); }
		catch (Exception e) { e.toString(); return false; }

		// The long size is cast to int; a size that wraps to a negative value is rejected below.
		fileLength = (int)file.length();
		if (fileLength < 0)
			return false;
		imageInfo.paramA = fileLength;
		imageInfo.paramB = options.outWidth;
		imageInfo.paramC = options.outHeight;
		return true;
	}

	/**
	 * Returns 0 when connected, -1 when the UDP handshake fails, -2 for a null host or a session
	 * still open, and -3 when TCP setup fails. The open request is 408 bytes sent to UDP port
	 * 8609. A reply with the matching sequence and a zero length field (bytes 6–7) supplies the
	 * session ID (bytes 10–11) and TCP port (bytes 20–21). A non-zero length field instead
	 * advances offset and reads a new length, leaving the session ID and port unset.
	 */
	public int connectToServer(String host, boolean loadCompletedImage) {
		ServerConnection con = connection;
		if (host == null) {
			con.getClass();
			return -2;
		}
		// Any leftover socket or stream means a session is still open; disconnect must run first.
		if (con.socket != null || con.input != null || con.output != null)
			return -2;
		con.host = host;

		DatagramSocket clientSocket = null;
		DatagramPacket sendPacket = null;
		DatagramPacket rcvPacket = null;

		byte[] sendBuffer = con.sendBuffer;
		byte[] rcvBuffer = con.receiveBuffer;
		System.arraycopy(ServerConnection.openRequest, 0, sendBuffer, 0, 24);
		int seq = con.nextSequence();
		sendBuffer[ 8] =(byte)((seq & '\uFF00') >>>  8);
		sendBuffer[ 9] =(byte)(seq &  '\u00FF');
		System.arraycopy(Packets.openParamAt24, 0, sendBuffer, 24, 16);
		System.arraycopy(Packets.openParamAt88, 0, sendBuffer, 88, 24);
		System.arraycopy(Packets.openParamAt152, 0, sendBuffer, 152, 32);
		if (loadCompletedImage == true) {
			// Resume position and length big-endian in bytes 16–23; offset 0x00010203 gives 00 01
			// 02 03.
			sendBuffer[16] =(byte)(((con.offset) & 0xFF000000) >>> 24);
			sendBuffer[17] =(byte)(((con.offset) & 0x00FF0000) >>> 16);
			sendBuffer[18] =(byte)(((con.offset) & 0x0000FF00) >>>  8);
			sendBuffer[19] =(byte)( (con.offset) & 0xFF);
			sendBuffer[20] =(byte)(((con.length) & 0xFF000000) >>> 24);
			sendBuffer[21] =(byte)(((con.length) & 0x00FF0000) >>> 16);
			sendBuffer[22] =(byte)(((con.length) & 0x0000FF00) >>>  8);
			sendBuffer[23] =(byte)( (con.length) & 0xFF);
		} else {
			con.offset = 0;
			con.length = 0;
		}

		try {
			clientSocket = new DatagramSocket();
			clientSocket.setSoTimeout(1000);
			sendPacket = new DatagramPacket(sendBuffer, 408, InetAddress.getByName(host), 8609);
			clientSocket.send(sendPacket);
		} catch (IOException e1) {
			if (clientSocket != null)
				clientSocket.close();
			con.host = null;
			return -1;
		}
		NetUtils.pauseShort();
		rcvPacket = new DatagramPacket(rcvBuffer, rcvBuffer.length);
		try { clientSocket.receive(rcvPacket); }
		catch (IOException e) {
			clientSocket.close();
			con.host = null;
			return -1;
		}
		clientSocket.close();

		int l = ((rcvBuffer[6] & 0xFF) * 256) + (rcvBuffer[7] & 0xFF);
		int s = ((rcvBuffer[8] & 0xFF) * 256) + (rcvBuffer[9] & 0xFF);
		// A reply whose sequence differs leaves the session fields untouched, so the check below
		// fails unless they were already set.
		if (s == seq) {
			if (l == 0) {
				con.sessionId = ((rcvBuffer[10] & 0xFF) * 256) + (rcvBuffer[11] & 0xFF);
				con.port = ((rcvBuffer[20] & 0xFF) * 256) + (rcvBuffer[21] & 0xFF);
				con.offset = 0;
				con.length = 0;
			}
			else {
				con.offset = con.offset + 1;
				// The first term is a long, so the whole sum is computed in long and top bytes of
				// 0x80 or more cannot overflow.
				con.length = ((long)(rcvBuffer[16] & 0xFF) * 0x01000000) +
					((rcvBuffer[17] & 0xFF) * 0x00010000) +
					((rcvBuffer[18] & 0xFF) * 0x00000100) +
					(rcvBuffer[19] & 0xFF);
			}
		}

		if (con.sessionId == 0 || con.port == 0) {
			con.host = null;
			return -1;
		}
		boolean success = false;
		try {
			// 3 s connect timeout, 5 s read timeout; TCP_NODELAY sends small request packets
			// without delay.
			con.socket = new Socket();
			InetSocketAddress endpoint = new InetSocketAddress(con.host, con.port);
			con.socket.connect(endpoint, 3000);
			con.socket.setSoTimeout(5000);
			con.socket.setTcpNoDelay(true);
			con.input = new DataInputStream(con.socket.getInputStream());
			con.output = new DataOutputStream(con.socket.getOutputStream());
			// Set before the three follow-up requests, which swallow their own I/O errors, so only
			// socket and stream creation decides success.
			success = true;
			con.requestStatus();
			con.checkConnection();
			con.maxChunkSize = con.getChunkSize();
		}
		catch (IOException e) { success = false; }

		// disconnect clears the socket and session fields, so a later connectToServer is not
		// refused with -2.
		if (success == false)
			con.disconnect();
		if (success)
			return 0;
		return -3;
	}
	
	/**
	 * Sends a 64-byte header, filled by writeLittleEndian and otherwise zero, through sendData;
	 * returns true only when sendData reports all 64 bytes accepted.
	 */
	public boolean checkLink() {
		byte[] header = new byte[64];
		imageInfo.getClass();
		PrintCommand.writeLittleEndian(0, 2, 0, header);
		PrintCommand.writeLittleEndian(2, 2, 2, header);
		PrintCommand.writeLittleEndian(4, 4, 64, header);
		PrintCommand.writeLittleEndian(8, 4, 0, header);
		if (64 == connection.sendData(0, 64, header))
			return true;
		return false;
	}
	
}
