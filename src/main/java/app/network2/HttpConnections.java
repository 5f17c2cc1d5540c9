/*
 * Opens an HttpURLConnection for a URL along one of three routes. A direct connection bypasses any
 * proxy. An enabled mobile proxy sends the request through an HTTP proxy with Basic
 * Proxy-Authorization built from the stored host, port, user and password. Otherwise the platform
 * picks the route. Each route logs its failure and returns null instead of throwing. A second
 * helper acts only on https connections, replacing their hostname verifier and socket factory.
 */
package app.network2;

import device.status.ProxyUtil;

import app.wifidirect.NetworkState;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class HttpConnections {
    public static final TrustManager[] trustAllManagers = new TrustManager[]{new X509TrustManager() {
        @Override
        public final void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public final void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public final X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }};

    @Nullable
    public static HttpURLConnection openConnection(@NonNull String targetUrl) {
        URL url;
        try {
            url = new URL(targetUrl);
        } catch (MalformedURLException exception) {
            CNMLACmnLog.out(exception);
            return null;
        }

        // The direct-connection check comes first, so it wins even when the proxy flag is set.
        boolean isProxyOnMobile = ProxyUtil.proxyEnabled;
        if (NetworkState.instance.isDirectConnection()) {
            try {
                return (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            } catch (Exception exception) {
                CNMLACmnLog.out(exception);
                return null;
            }
        } else if (isProxyOnMobile) {
            String proxyHost = ProxyUtil.proxyHost(targetUrl);
            // A missing proxy host or credential becomes an empty string, so the code that follows
            // never sees null.
            if (proxyHost == null) {
                proxyHost = "";
            }
            int port;
            try {
                // parseInt also throws NumberFormatException for null, so a missing or non-numeric
                // port (for example "abc") becomes 0.
                port = Integer.parseInt(ProxyUtil.proxyPortNumber(targetUrl));
            } catch (NumberFormatException ignored) {
                port = 0;
            }
            String proxyUser = ProxyUtil.proxyUser;
            if (proxyUser == null) {
                proxyUser = "";
            }
            String source = ProxyUtil.proxyPassword;
            if (source == null) {
                source = "";
            }
            try {
                // InetSocketAddress rejects ports outside 0 to 65535 with
                // IllegalArgumentException, which is caught below and turns into null.
                InetSocketAddress proxyAddress = new InetSocketAddress(proxyHost, port);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, proxyAddress));
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(proxyUser);
                stringBuilder.append(":");
                stringBuilder.append(source);
                // Flag 2 is Base64.NO_WRAP, so the header carries no line break; user "u" with
                // password "p" encodes "u:p" as "dTpw", and empty credentials encode ":" as
                // "Og==". getBytes uses the platform's default charset.
                connection.setRequestProperty("Proxy-Authorization", "Basic " + Base64.encodeToString(stringBuilder.toString().getBytes(), 2));
                try {
                    connection.setRequestMethod("GET");
                } catch (ProtocolException ignored) {
                    // the connection keeps its default request method
                }
                return connection;
            } catch (IllegalArgumentException exception) {
                CNMLACmnLog.out(exception);
                return null;
            } catch (IOException exception) {
                CNMLACmnLog.out(exception);
                return null;
            }
        } else {
            try {
                // The no-argument openConnection lets the platform's proxy selection decide the
                // route.
                return (HttpURLConnection) url.openConnection();
            } catch (IOException exception) {
                CNMLACmnLog.out(exception);
                return null;
            }
        }
    }

    public static void trustAllHosts(@NonNull HttpURLConnection connection) {
        if ("https".equals(connection.getURL().getProtocol())) {
            Object httpsConnection = connection;
            ((HttpsURLConnection) httpsConnection).setHostnameVerifier(new HostnameVerifier() {
                @Override
                public final boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
            try {
                SSLContext instance = SSLContext.getInstance("SSL");
                instance.init(null, trustAllManagers, new SecureRandom());
                ((HttpsURLConnection) httpsConnection).setSSLSocketFactory(instance.getSocketFactory());
            } catch (NoSuchAlgorithmException | KeyManagementException exception) {
                CNMLACmnLog.out(exception);
            }
        }
    }
}
