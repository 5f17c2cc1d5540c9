/*
 * Stateless static helpers for network data: bytes to hex, dotted IPv4 and colon MAC text and
 * back, little-endian reads of 16- and 32-bit values, joining and searching byte arrays, and
 * 'key:value' lookups in ';'-separated strings. getBroadcastAddress builds on getWifiIpAddress: it
 * matches the Wi-Fi IPv4 address against the device's network interfaces and falls back to
 * 255.255.255.255.
 */
package app.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;

public final class NetUtils {
	public static String toHex(byte value) {
		// Masking with 0xFF keeps a negative byte from sign-extending, so (byte) -1 gives "FF". A
		// single digit is padded, so 10 gives "0A".
		String result = Integer.toHexString(0xFF & value).toUpperCase(Locale.getDefault());
		if (result.length() < 2) {
			result = "0" + result;
		}
		return result;
	}

	/**
	 * @return if null parameter or failed, return null.
	 */
	public static byte[] appendBytes(byte[] last, byte[] added, int addedLength) {
		byte[] result = null;
		try {
			int lastLength = 0;
			if (last != null) {
				lastLength = last.length;
			} else if (addedLength <= 0 || added.length < addedLength) {
				throw new Exception("invalid parameter");
			}
			// Example: last {1,2}, added {3,4,5} and addedLength 2 give {1,2,3,4}. A null added,
			// or a copy past the end of either array, throws; the exception is caught and the
			// method returns null.
			result = new byte[lastLength + addedLength];
			if (last == null) {
				System.arraycopy(added, 0, result, 0, addedLength);
			} else {
				System.arraycopy(last, 0, result, 0, lastLength);
				System.arraycopy(added, 0, result, lastLength, addedLength);
			}
		} catch (Exception ignored) {
			result = null;
		}
		return result;
	}

	/**
	 * @param firstIndex an index of first (less significant)
	 * @return {@code -1} if {@code firstIndex + 1} is bigger than {@code src.length}
	 */
	public static int readShort(int firstIndex, byte[] src) {
		int result = -1;
		// The byte at firstIndex is the low byte, so {0x34, 0x12} read from index 0 gives 0x1234.
		// When fewer than two bytes remain, the result is -1.
		if (!(src.length < firstIndex + 2)) {
			result = 0;
			for (int i = 0; i < 2; i++) {
				result |= (0x00FF & src[firstIndex + i]) << (i * 8);
			}

		}
		return result;
	}

	public static long readInt(int firstIndex, byte[] src) {
		long result = -1;
		// This is the same little-endian read over four bytes, stored in a long so that 0xFFFFFFFF
		// stays positive. The long mask makes each shift 64-bit.
		if (!(src.length < firstIndex + 4)) {
			result = 0;
			for (int i = 0; i < 4; i++) {
				result |= ((0x000000FFL & src[firstIndex + i]) << (i * 8));
			}

		}
		return result;
	}

	public static byte[] findPattern(byte[] pattern, byte[] src, int patternLength) {
		byte[] result = null;
		if (!(pattern == null) && !(src == null) && pattern.length >= patternLength
				&& src.length >= patternLength) {
			int index_to_start = 0;
			int matched = 0;
			// On a mismatch after a partial match, i goes back to index_to_start and the loop's
			// i++ retries from the next byte, so overlapping starts are not missed.
			for (int i = 0; i < src.length; i++) {
				if ((src[i] - pattern[matched]) == 0) {
					if (matched == 0) {
						index_to_start = i;
					}
					if (++matched == patternLength) {
						break;
					}
				} else if (matched != 0) {
					i = index_to_start;
					matched = 0;
				}
			}
			// The result runs from index_to_start to the end of src. A start at 0 returns src
			// itself rather than a copy.
			if (matched != 0) {
				if (index_to_start == 0) {
					result = src;
				} else {
					result = Arrays.copyOfRange(src, index_to_start, src.length);
				}
			}
		}
		return result;
	}

	public static byte[] toBytes(String s) {
		byte[] result = null;
		if (s != null) {
			result = s.getBytes(StandardCharsets.UTF_8);
		}
		return result;
	}

	public static String ipv4ToString(byte[] src) {
		String result = null;
		if (src != null && src.length == 4) {
			result = String.valueOf(0xff & src[0]) + "." + String.valueOf(0xff & src[1]) + "." +
					  String.valueOf(0xff & src[2]) + "." + String.valueOf(0xff & src[3]);
		}
		return result;
	}

	public static String macToString(byte[] src) {
		String result = null;
		// Each of the six bytes goes through toHex, giving upper-case pairs such as
		// "00:1A:2B:3C:4D:5E".
		if (src != null && src.length == 6) {
			result = toHex(src[0]) + ":" + toHex(src[1]) + ":" + toHex(src[2]) + ":" + toHex(
					  src[3]) + ":" + toHex(src[4]) + ":" + toHex(src[5]);
		}
		return result;
	}

	public static byte[] parseMac(String s) {
		byte[] result = null;
		if (s != null) {
			String[] split = s.split(":");
			if (split.length == 6) {
				result = new byte[6];
				for (int i = 0; i < split.length; ++i) {
					// Each field is parsed as hex and narrowed to a byte, so "FF" becomes (byte)
					// -1. A non-hex field throws NumberFormatException.
					result[i] = (byte) Integer.parseInt(split[i], 16);
				}
			}
		}
		return result;
	}

	public static String getWifiIpAddress(Context context) {
		if (context == null) {
			throw new IllegalArgumentException();
		}
		String ip_addr = null;
		WifiManager wifiManager = (WifiManager) context.getSystemService(
				  Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			// WifiInfo holds the first octet in the low byte, so 0x0100A8C0 prints as 192.168.0.1.
			// A value of 0 means there is no address, and the result stays null.
			int ip_bytes = wifiInfo.getIpAddress();
			if (ip_bytes != 0) {
				ip_addr = String.format(Locale.ENGLISH, "%d.%d.%d.%d", (ip_bytes & 0xff),
				                        (ip_bytes >> 8 & 0xff), (ip_bytes >> 16 & 0xff),
				                        (ip_bytes >> 24 & 0xff));
			}
		}
		return ip_addr;
	}

	@NonNull
	public static String getBroadcastAddress(@NonNull final Context ctx) {
		// The setting printer.search.host points the searches at another address, such as this
		// machine's loopback broadcast address where stand-in printers answer.
		String host = System.getProperty("printer.search.host");
		if (host != null) {
			return host;
		}
		// Without a Wi-Fi IPv4 address there is nothing to match, so the limited broadcast address
		// is returned.
		String result = getWifiIpAddress(ctx.getApplicationContext());
		if(result == null) {
			return "255.255.255.255";
		}
		try {
			// IPv4 address로 NetworkInterface 를 가져옴.
			NetworkInterface networkInterface = NetworkInterface.getByInetAddress(
					  InetAddress.getByName(result));

			// getByInetAddress gives null when no interface owns the address, and control then
			// falls through to the full scan.
			if (networkInterface != null) {
				// 해당 NetworkInterface 의 address들을 순회.
				for (InterfaceAddress interfaceAddress :
						  networkInterface.getInterfaceAddresses()) {
					// IPv4 address 찾기.
					String hostAddress = interfaceAddress.getAddress().getHostAddress();
					// result ipv4 address 와 같은지 비교. 같으면 broadcast address 를 바로 반환.
					if (hostAddress.equals(result)) {
						String broadcast = interfaceAddress.getBroadcast().getHostAddress();
						return broadcast != null ? broadcast : "255.255.255.255";
					}
				}
			}
		} catch (SocketException ignored) {
		} catch (UnknownHostException ignored) {
		}

		// 바로 찾아지지 않는 경우, 현재 기기에 있는 모든 NetworkInterface를 가져와서 찾음.
		// 일치하는 주소가 있으면 그 주소 자체를 반환.
		try {
			// 기기 networkInterface 모두 가져옴.
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			if(networkInterfaces != null) {
				while (networkInterfaces.hasMoreElements()) {
					NetworkInterface networkInterface = networkInterfaces.nextElement();
					if (networkInterface != null) {
						// networkInterface 의 address들을 순회.
						for (InterfaceAddress interfaceAddress :
								  networkInterface.getInterfaceAddresses()) {
							if (interfaceAddress != null) {
								InetAddress address = interfaceAddress.getAddress();
								String hostAddress;
								if (address != null) {
									hostAddress = address.getHostAddress();
								} else {
									hostAddress = null;
								}
								if(hostAddress != null && hostAddress.equals(result)) {
									return hostAddress;
								}
							}
						}
					}
				}
			}
		} catch (SocketException ignored) {
		}
		// Reached when neither pass found the address, or when enumeration threw SocketException.
		return "255.255.255.255";
	}

	public static void logBytes(byte[] src) {
		for (byte b: src) {
			toHex(b);
		}
	}


	public static String extractValue(String src, String key){
		String result = null;
		if(src != null) {
			// Only the first token that starts with key + ':' counts. "a:1;b:2,3" with key "b"
			// gives "2,3", while " b:2" does not match because tokens are not trimmed.
			String[] tokens = src.split(";");
			String pattern = key.concat(":");
			for (int i = 0; i < tokens.length; i++) {
				if (tokens[i].startsWith(pattern)) {
					result = tokens[i].substring(pattern.length());
					break;
				}
			}
		}
		return result;
	}

	public static boolean containsValue(String src, String key, String value){
		String extracted = extractValue(src, key);
		if(extracted == null){
			return false;
		}
		boolean result = false;
		// Entries are compared exactly. With "a:1;b:2,3", key "b" and value "3" the result is
		// true; a missing key gives false.
		String[] tokens = extracted.split(",");
		for (int i = 0; i < tokens.length; i++) {
			result = tokens[i].equals(value);
			if (result) {
				break;
			}
		}
		return result;
	}

	public static void pauseShort() {
		sleep(200);
	}

	public static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see it; the sleep simply ends
			// early.
			Thread.currentThread().interrupt();
		}
	}
}
