/*
 * Wraps a java.security.MessageDigest that is chosen by an int code. ALGORITHM_SHA_512 gives
 * SHA-512, while ALGORITHM_SHA_1 and any unknown code give SHA-1. Bytes go in through update, and
 * doFinal returns the hash, which also resets the digest for the next round. If the algorithm
 * lookup threw, mDigest stays null, update does nothing and doFinal returns null.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {

    public static final int ALGORITHM_SHA_1 = 0;

    public static final int ALGORITHM_SHA_512 = 1;

    private static final String SHA_1 = "SHA-1";
    private static final String SHA_512 = "SHA-512";

    private MessageDigest mDigest = null;

    /**
     * Digest class.
     * @param algorithm Algorithm type.
     */
    private Digest(final int algorithm) {
        try {
            // Unknown codes fall into the default branch, so a code of 7 produces SHA-1 just as 0
            // does.
            switch (algorithm) {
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
        } catch (NoSuchAlgorithmException e) {
            e.toString();
        }
    }

    /**
     * Get hashed data.
     * @return Hashed data.
     */
    private byte[] doFinal() {
        return((mDigest != null) ? mDigest.digest() : null);
    }

    /**
     * Update data.
     * @param input Input data.
     */
    private void update(final byte[] input) {
        if (mDigest != null) {
            mDigest.update(input);
        }
    }


}
