package app.cert;

/**
 * A certificate whose bytes getCertBytes makes on the first call; they are kept for later calls.
 */
public abstract class StoredCertData extends AbstractCertData {

    private byte[] stored;

    public StoredCertData(byte[] cert) {
        super(cert);
    }

    @Override
    public final synchronized byte[] getBytes() {
        if (stored == null) {
            stored = getCertBytes();
        }
        return stored;
    }

    public abstract byte[] getCertBytes();
}
