package jp.co.fenrovex.bsd.ad.sdk.core.util;

/**
 * 16進数文字列変換のユーティリティ.
 */
public final class HexUtil {

    private HexUtil() {
    }

    /**
     * バイト列を16進数文字列 (大文字, 区切りなし) に変換します.
     *
     * @param bytes バイト列
     * @return 16進数文字列 (null の場合は null)
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
