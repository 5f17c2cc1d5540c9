package app.obratia;

/**
 * The UDP/TCP packet templates on port 8609 that ServerConnection does not hold. Same layout as
 * its templates: "CPNP", 0x01 for a request or 0x81 for a reply, the command, two zero bytes,
 * sequence (8-9), session (10-11) and a big-endian payload length (12-15).
 */
public final class Packets {
	public static final byte[] searchRequest = {
		0x43, 0x50, 0x4e, 0x50, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
	};
	public static final byte[] searchResponseHeader = {
		0x43, 0x50, 0x4e, 0x50, (byte) 0x81, 0x01, 0x00, 0x00,
	};

	public static final byte[] deviceIdRequest = {
		0x43, 0x50, 0x4e, 0x50, 0x01, 0x30, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x04,
		0x00, 0x00, 0x00, 0x00,
	};
	public static final byte[] deviceIdResponseHeader = {
		0x43, 0x50, 0x4e, 0x50, (byte) 0x81, 0x30, 0x00, 0x00,
	};

	public static final byte[] infoRequest = {
		0x43, 0x50, 0x4e, 0x50, 0x01, 0x13, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
	};
	public static final byte[] infoReply = {
		0x43, 0x50, 0x4e, 0x50, (byte) 0x81, 0x13, 0x00, 0x00,
	};

	/** Fields of the open request's payload: host, user and job names, zero-padded ASCII. */
	public static final byte[] openParamAt24 = pad("Android", 16);
	public static final byte[] openParamAt88 = pad("user", 24);
	public static final byte[] openParamAt152 = pad("image", 32);

	private static byte[] pad(String s, int length) {
		byte[] b = new byte[length];
		byte[] src = s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		System.arraycopy(src, 0, b, 0, Math.min(src.length, length));
		return b;
	}
}
