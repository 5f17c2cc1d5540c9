/*
 * Decrypts Base64-encoded AES ciphertext into strings, and computes three such strings once when
 * the class is first loaded. Each constant passes its key and IV through decodeString before
 * calling decryptAes, which decodes all three inputs from Base64, decrypts with the IV and turns
 * any failure into an empty result.
 */
package app.core;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {

    /**
     * Evaluated during class initialization in declaration order; because decryptAes catches its
     * own failures, a bad input yields "" here rather than an initialization error.
     */
    public static final String decryptedA = decryptAes("", decodeString("", ""), decodeString("", ""));
    public static final String decryptedB = decryptAes("", decodeString("", ""), decodeString("", ""));
    public static final String decryptedC = decryptAes("", decodeString("", ""), decodeString("", ""));

    /**
     * Passes an empty first argument plus both parts to TripleConcat.concat and returns its result
     * unchanged.
     */
    public static String decodeString(String first, String second) {
        return android.support.v4.media.TripleConcat.concat("", first, second);
    }

    // Decrypts Base64 input with an AES key and IV; returns "" when decryption fails
    public static String decryptAes(String encrypted, String key, String iv) {

        // Stays null unless doFinal completes, which is what the null check after the try blocks
        // relies on.
        byte[] decrypted = null;
        try {
            // NO_WRAP expects input without line breaks; malformed Base64 throws
            // IllegalArgumentException, which the outer handler catches.
            byte[] encryptedBytes = Base64.decode(encrypted,Base64.NO_WRAP);
            byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
            byte[] ivBytes = Base64.decode(iv, Base64.NO_WRAP);

            try {
                Cipher cipher = Cipher.getInstance("");
                // Cipher.init rejects an AES key that is not 16, 24 or 32 bytes long with
                // InvalidKeyException.
                SecretKeySpec k = new SecretKeySpec(keyBytes, "AES");
                IvParameterSpec k2 = new IvParameterSpec(ivBytes);
                cipher.init(Cipher.DECRYPT_MODE, k, k2);
                decrypted = cipher.doFinal(encryptedBytes);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | BadPaddingException | IllegalBlockSizeException e) {
                GeneralSecurityException se = e;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every failure path ends here, so an empty result means either a failed decryption or an
        // empty plaintext.
        if (decrypted == null) {
            return "";
        }

        // Builds the string with the platform default charset, which is UTF-8 on Android.
        return new String(decrypted);
    }
}
