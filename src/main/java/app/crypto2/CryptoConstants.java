package app.crypto2;

/**
 * Cipher settings of CryptoUtil.
 */
public final class CryptoConstants {

    /*** Cipher transformation name */
    public static byte[] transformation;
}
