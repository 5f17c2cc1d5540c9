package jp.co.fenrovex.ij.libeishelper.jni;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.fenrovex.ij.libeishelper.tools.EISLog;

/**
 * Provides methods encrypting by AES.
 */
public class Crypto {

    /** AES Algorithm */
    private static final String ALGORITHM_AES = "AES";

    /** Transformation name for encryption */
    private static final String[] ENCRYPTION_TRANSFORMATION = {
            "AES/CBC/PKCS7Padding", //  CBC Mode,    PKCS Padding
    };

    /** Transformation name for decryption */
    private static final String[] DECRYPTION_TRANSFORMATION = {
            "AES/CBC/PKCS7Padding", //  CBC Mode,    PKCS Padding
    };

    private static String byteToHex(final byte ib) {
        final String hexChar = Integer.toHexString(toUnsignedByte(ib)).toUpperCase(Locale.getDefault());
        // Pads to two digits, e.g. 10 gives "A" and then "0A", so every byte prints as two
        // characters.
        return hexChar.length() < 2 ? "0" + hexChar : hexChar;
    }

    private static int toUnsignedByte(final byte b) {
        // Masking turns a signed byte into 0 to 255, e.g. (byte) 0xF0 = -16 becomes 240.
        return b & 0xFF;
    }

    /**
     * Provides a decryption method by AES.
     *
     * iv must be the same as iv in the encryption method.
     *
     * @param key decryption key
     * @param iv decryption iv
     * @param data data to decrypt
     * @param mode index of the transformation
     * @return decrypted data, or null on failure
     */
    public static byte[] decryptAes(final byte[] key, final byte[] iv, final byte[] data, final int mode) {
        // mode is an index into the transformation array. Only 0 is valid; any other value throws
        // ArrayIndexOutOfBoundsException, which is not caught.
        return transform(Cipher.DECRYPT_MODE, DECRYPTION_TRANSFORMATION[mode], key, iv, data);
    }

    /**
     * Provides an encryption method by AES.
     *
     * iv must be the same as iv in the decryption method.
     *
     * @param key encryption key
     * @param iv encryption iv
     * @param data data to encrypt
     * @param mode index of the transformation
     * @return encrypted data, or null on failure
     */
    public static byte[] encryptAes(final byte[] key, final byte[] iv, final byte[] data, final int mode) {
        return transform(Cipher.ENCRYPT_MODE, ENCRYPTION_TRANSFORMATION[mode], key, iv, data);
    }

    private static String hexdump(final byte[] b) {
        final StringBuilder sb = new StringBuilder();
        for (final byte ib : b) {
            sb.append(byteToHex(ib));
            sb.append(" ");
        }
        return sb.toString();
    }

    private static byte[] transform(final int mode, final String transformation, final byte[] key, final byte[] iv, final byte[] data) {
        // Logs the mode and the IV in hex, not the key or data. A null iv throws
        // NullPointerException in hexdump before the cipher is built.
        EISLog.i("mode  : \n" + ((mode == Cipher.ENCRYPT_MODE) ?
                "Encrypt" :
                "Decrypt") +
                "\niv  : \n" + hexdump(iv));

        byte[] result = null;
        try {
            // Only the listed checked exceptions turn into a null result. A key that is not 16, 24
            // or 32 bytes, or an IV that is not 16 bytes, also ends in null.
            Cipher cipher = Cipher.getInstance(transformation);

            cipher.init(mode,
                    new SecretKeySpec(key, ALGORITHM_AES),
                    new IvParameterSpec(iv));

            // On decryption, a wrong key or IV usually shows up as BadPaddingException, which also
            // returns null, so callers must check for null.
            result = cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | BadPaddingException | IllegalBlockSizeException e) {
            EISLog.e(e.toString());
        }
        return result;
    }
}
