package settings;

/** Defaults of the credential service connection. */
public final class DefaultSettings {
    public static final String ENCRYPTION_NAME = "AES/CBC/PKCS5Padding";
    public static final String DIGEST_NAME = "SHA-256";
    public static final String SERVICE_TYPE = "print";
}
