package jp.co.fenrovex.ij.libeishelper.jni;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.fenrovex.ij.libeishelper.tools.EISLog;

/**
 * Provides methods digest message by SHA-2 (SHA-256).
 */
class Digest {
    /** holds a digester instance. */
    private MessageDigest mDigest = null;

    /**
     * Constructor.
     *
     * Blocks of digest are padded automatically.
     */
    private Digest() {
        // If SHA-256 is unavailable, mDigest stays null. Then init and update do nothing and
        // doFinal returns null.
        try {
            mDigest = MessageDigest.getInstance("SHA-256");
        } catch (final NoSuchAlgorithmException e) {
            EISLog.e(e.toString());
        }
    }

    /**
     * Resets the digester.
     */
    private void init() {
        if (mDigest != null) {
            mDigest.reset();
        }
    }

    /**
     * Updates digested data.
     *
     * @param b data to digest
     */
    private void update(final byte[] b) {
        if (mDigest != null) {
            mDigest.update(b);
        }
    }

    /**
     * Gets digested data.
     *
     * @return digested data
     */
    private byte[] doFinal() {
        // digest() also resets the digester, so a second call without update returns the hash of
        // empty input. The result is 32 bytes.
        return (mDigest != null) ?
                mDigest.digest() :
                null;
    }
}
