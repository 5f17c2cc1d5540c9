/*
 * Certificate data whose bytes come from a fixed literal, ignoring the argument.
 */
package app.cert;

public final class NullCertData extends StoredCertData {
  
  public NullCertData(byte[] cert) {
    super(cert);
  }
  
  @Override
  public final byte[] getCertBytes() {
    return AbstractCertData.toLatin1Bytes("");
  }
  
}
