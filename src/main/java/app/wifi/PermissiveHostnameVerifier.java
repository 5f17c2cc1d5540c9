package app.wifi;

import android.os.Bundle;

import app.analytics.AnalyticsLogger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class PermissiveHostnameVerifier implements HostnameVerifier {

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        boolean equalsIgnoreCase = hostname.equalsIgnoreCase(session.getPeerHost());
        Bundle bundle = new Bundle();
        if (equalsIgnoreCase) {
            bundle.putString("result", "success");
        } else {
            bundle.putString("result", "failure");
        }
        AnalyticsLogger.logEvent("trustmanager_hostname_check", bundle);
        return equalsIgnoreCase;
    }
}
