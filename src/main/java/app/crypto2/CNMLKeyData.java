package app.crypto2;

/**
 * Key data of the parameter encryption.
 */
public final class CNMLKeyData {

    /*** Algorithm name */
    public static byte[] algorithm;
}
