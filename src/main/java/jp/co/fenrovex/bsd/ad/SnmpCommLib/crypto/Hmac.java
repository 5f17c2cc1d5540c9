/*
 * Computes a one-shot HMAC over a byte array with HmacSHA1 or HmacSHA512, chosen by an int
 * constant; any failure yields null instead of an exception.
 */
package jp.co.fenrovex.bsd.ad.SnmpCommLib.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Hmac {

    private static final String HMAC_SHA_1 = "HmacSHA1";

    public static final int ALGORITHM_SHA_1 = 0;
    private static final String HMAC_SHA_512 = "HmacSHA512";
    public static final int ALGORITHM_SHA_512 = 1;

    /**
     * Unknown algorithm values map to HmacSHA1, as does ALGORITHM_SHA_1. Returns 20 bytes for
     * SHA-1 or 64 for SHA-512, or null when the algorithm is missing or the key is rejected.
     */
    private static byte[] hash(byte[] key, byte[] data, int algorithm) {
        String alg_name = HMAC_SHA_1;
        switch (algorithm) {
            case ALGORITHM_SHA_1:
                alg_name = HMAC_SHA_1;
                break;
            case ALGORITHM_SHA_512:
                alg_name = HMAC_SHA_512;
                break;
            default:
                alg_name = HMAC_SHA_1;
                break;
        }
        byte[] ret = null;
        try {

            Mac mac = Mac.getInstance(alg_name);

            // The key spec carries the same algorithm name as the Mac, so mac.init accepts it.
            SecretKeySpec key_sp = new SecretKeySpec(key, alg_name);

            mac.init(key_sp);

            ret = mac.doFinal(data);
        } catch (NoSuchAlgorithmException nsae) {
        } catch (InvalidKeyException ike) {
        }
        return ret;
    }

}
