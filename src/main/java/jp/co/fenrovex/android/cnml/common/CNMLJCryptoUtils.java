package jp.co.fenrovex.android.cnml.common;

import androidx.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * This class provides crypt utilities.
 */
public final class CNMLJCryptoUtils {

    //---------------------------------------------
    // method definition
    //---------------------------------------------
    /**
     * Constructor.
     */
    private CNMLJCryptoUtils() {
    }

    /**
     * Crypt data.
     *
     * @param encrypt   : encrypt or decrypt.
     *                   true: encrypt.
     *                   false: decrypt.
     * @param transform : string that is transform param.
     *                   ex: 'DES/CBC/PKCS5Padding'
     * @param data      : crypt data.
     * @param key       : key for cryption.
     * @param algorithm : string that is algorithm param.
     *                  ex: 'DES'. 'AES'. 'RC2' and so on.
     * @param iv        : initialization vector
     *                  (nullable)
     * @return          : crypt data.
     */
    @Nullable
    public static byte[] crypt(final boolean encrypt,
                        @Nullable final String transform,
                        @Nullable final byte[] data,
                        @Nullable final byte[] key,
                        @Nullable final String algorithm,
                        @Nullable final byte[] iv) {

        // iv is the only optional argument. A missing one of the others is logged and gives null.
        if (transform == null
            || data == null
            || key == null
            || algorithm == null) {

            CNMLACmnLog.outStaticMethod(0,
                    CNMLJCryptoUtils.class,
                    "crypt()",
                    "parameter error");
            return null;
        }

        byte[] result = null;

        try {
            // Generate the key spec
            final SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);

            // Set crypt mode
            int mode = Cipher.ENCRYPT_MODE;
            if (!encrypt) {
                mode = Cipher.DECRYPT_MODE;
            }

            // Initialize cipher instance
            final Cipher cipher = Cipher.getInstance(transform);

            // Without an IV the cipher is set up with the key alone. A mode that needs an IV, such
            // as CBC, then fails when decrypting.
            if (iv == null) {
                cipher.init(mode, keySpec);
            } else {
                final IvParameterSpec ivParam = new IvParameterSpec(iv);
                cipher.init(mode, keySpec, ivParam);
            }

            // Transform data
            result = cipher.doFinal(data);

        } catch (final Exception ex) {
            CNMLACmnLog.out(ex);
        }

        return result;
    }

    /**
     * Generate message digest.
     *
     * @param algorithm : digest algorithm.
     * @param data      : target data.
     * @return          : digest data.
     */
    @SuppressWarnings("unused")
    @Nullable
    public static byte[] generateMessageDigest(@Nullable final String algorithm,
                                               @Nullable final byte[] data) {

        if (algorithm == null || data == null) {
            CNMLACmnLog.outStaticMethod(0,
                    CNMLJCryptoUtils.class,
                    "generateMessageDigest()",
                    "parameter error");
            return null;
        }

        byte[] digest = null;

        try {
            final MessageDigest messageDigest = MessageDigest.getInstance(algorithm);

            if (messageDigest != null) {
                messageDigest.update(data);
                // The digest length depends on the algorithm. For example, SHA-256 always gives 32
                // bytes.
                digest = messageDigest.digest();
            }
        } catch (final NoSuchAlgorithmException ex) {
            CNMLACmnLog.out(ex);
        }

        return digest;
    }
}
