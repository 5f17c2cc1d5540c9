/*
 * Declares string-based authentication helpers implemented in native code, plus a Java SHA-256
 * helper.
 */
package jp.co.fenrovex.bsd.ad.SnmpCommLib.job.copy;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CopyAuth {

    public static native String hashPassword(String str);

    public static native String getResponseValueForBle(String str);

    public static native String getResponseValueForNoPassword(String str);

    public static native String getResponseValue(String str, String str2);

    public static native String getAuthCode(String str);

    /**
     * Returns the 32-byte SHA-256 of the input, or null if the platform has no SHA-256 provider.
     */
    public static byte[] hash(byte[] in) {
        byte[] digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(in);
        } catch (NoSuchAlgorithmException e) {
        }
        return digest;
    }
}
