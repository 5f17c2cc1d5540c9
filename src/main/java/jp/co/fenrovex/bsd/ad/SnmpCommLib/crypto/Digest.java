/*
 * Wraps a JCA MessageDigest for SHA-1 or SHA-512, chosen by an int constant when the object is
 * built; update feeds bytes into it and doFinal returns the hash.
 */
package jp.co.fenrovex.bsd.ad.SnmpCommLib.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {

    private static final String SHA_1 = "SHA-1";

    public static final int ALGORITHM_SHA_1 = 0;
    private static final String SHA_512 = "SHA-512";
    public static final int ALGORITHM_SHA_512 = 1;

    private MessageDigest mDigest = null;

    /**
     * Any algorithm value other than ALGORITHM_SHA_512 falls back to SHA-1. If the provider lacks
     * the algorithm, the exception is swallowed and mDigest stays null, which the other methods
     * treat as "no digest".
     */
    private Digest(int algorithm) {
        try {
            switch (algorithm){
                case ALGORITHM_SHA_1:
                    mDigest = MessageDigest.getInstance(SHA_1);
                    break;
                case ALGORITHM_SHA_512:
                    mDigest = MessageDigest.getInstance(SHA_512);
                    break;
                default:
                    mDigest = MessageDigest.getInstance(SHA_1);
                    break;
            }
        } catch (NoSuchAlgorithmException nsae) {
        }
        return;
    }

    /**
     * With a null mDigest the input is silently dropped.
     */
    private void update(byte[] input) {
        if (mDigest != null) {
            mDigest.update(input);
        }
    }

    /**
     * Returns 20 bytes for SHA-1 or 64 for SHA-512, or null if no digest was created.
     * MessageDigest.digest() also resets the state, so a later update starts a fresh hash.
     */
    private byte[] doFinal() {
        byte[] digest = null;
        if (mDigest != null) {
            digest =  mDigest.digest();
        }
        return digest;
    }
}
