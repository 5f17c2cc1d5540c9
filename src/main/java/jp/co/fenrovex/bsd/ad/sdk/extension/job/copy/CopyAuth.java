/*
 * Groups copy-job authentication helpers. The native methods are bound through JNI to a loaded
 * native library, and hash computes a SHA-256 digest in Java.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.job.copy;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CopyAuth {

    public static native String hashPassword(String password);

    public static native String getResponseValueForNoPassword(String cnum);

    public static native String getResponseValue(String cnum, String password);

    public static native String getResponseValueForBle(String cnum);


    /**
     * Returns the 32-byte SHA-256 of key, or null if the runtime has no SHA-256 provider.
     */
    public static byte[] hash(byte[] key) {
        byte[] output = null;
        try {
            MessageDigest hashClass = MessageDigest.getInstance("SHA-256");
            hashClass.update(key);
            return(hashClass.digest());
        } catch (NoSuchAlgorithmException ex) {
        }
        return(output);
    }

    public static native String getAuthCode(String hashedCnum);

}
