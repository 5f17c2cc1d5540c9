package jp.co.fenrovex.bsd.ad.sdk.extension.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Thin AES wrapper. The settingConfig argument indexes the transformation tables, so it must be
 * USAGE_SNMP_SETUP (0) or USAGE_GATT_COMMUNICATION (1); any other value throws
 * ArrayIndexOutOfBoundsException.
 */
public class Crypto {

    static final int USAGE_SNMP_SETUP = 0;
    static final int USAGE_GATT_COMMUNICATION = 1;

    /**
     * Entries at the same index in both tables belong to the same usage, so the tables must stay
     * the same length and order.
     */
    private static final String[] ENCRYPTION_TRANSFORMATION = {"AES/CFB/PKCS7Padding", "AES/CBC/PKCS7Padding"};
    private static final String[] DECRYPTION_TRANSFORMATION = {"AES/CFB/NoPadding", "AES/CBC/PKCS7Padding"};
    private static final String ALGORITHM = "AES";

    /**
     * Decode cryption data with AES algorithm.
     *
     * @param key The secret key.
     * @param iv The initial vector.
     * @param crypto The data to decode cryption.
     * @param settingConfig Indicate if the AES decryption will be used for SNMP setup or GATT communication
     * @return Decoded data.
     */
    public static byte[] decryptAes(byte[] key, byte[] iv, byte[] crypto, int settingConfig) {
        byte[] result = transform(Cipher.DECRYPT_MODE, DECRYPTION_TRANSFORMATION[settingConfig],
                ALGORITHM, key, iv, crypto);

        return result;
    }

    /**
     * Encode cryption data with AES algorithm.
     *
     * @param key The secret key.
     * @param iv The initial vector.
     * @param decrypted The data to encode cryption.
     * @param settingConfig Indicate if the AES encryption will be used for SNMP setup or GATT communication
     * @return Encoded data.
     */
    public static byte[] encryptAes(byte[] key, byte[] iv, byte[] decrypted, int settingConfig) {
        byte[] result = transform(Cipher.ENCRYPT_MODE, ENCRYPTION_TRANSFORMATION[settingConfig],
                ALGORITHM, key, iv, decrypted);
        return result;
    }

    private static byte[] transform(int opmode, String transformation, String algorithm, byte[] key,
                                    byte[] iv, byte[] input) {

        // Stays null when any of the caught crypto exceptions occurs, so callers must handle a
        // null result.
        byte[] result = null;

        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // AES needs a 16, 24 or 32 byte key and a 16 byte IV here; other lengths fail in init
            // and yield null.
            cipher.init(opmode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
            result = cipher.doFinal(input);

        } catch (NoSuchAlgorithmException |NoSuchPaddingException |InvalidKeyException |
                InvalidAlgorithmParameterException |BadPaddingException |
                IllegalBlockSizeException e) {
            e.toString();
        }
        return result;
    }

}
