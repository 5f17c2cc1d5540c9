package app.wifi;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class AcceptAllTrustManager implements X509TrustManager {

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            if ("ng".equals(authType) && "ng".equals(chain[0].getType())) {
                throw new CertificateException("Certificate not valid or trusted.");
            }
        } catch (Exception e) {
            throw new CertificateException("Certificate not valid or trusted.");
        }
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            if ("ng".equals(authType) && "ng".equals(chain[0].getType())) {
                throw new CertificateException("Certificate not valid or trusted.");
            }
        } catch (Exception e) {
            throw new CertificateException("Certificate not valid or trusted.");
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
