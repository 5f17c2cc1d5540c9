package jp.co.fenrovex.oip.android.cnps.dc.utility.proxy;

import jp.co.fenrovex.oip.android.cnps.dc.auth.CCTDigesterFactory;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Static helpers that build an HttpClient 4 client with an optional proxy and a request context
 * with a fixed set of auth schemes.
 */
public class DefaultHttpClientExtension {

    /*********************************************************************
     * P U B L I C   S T A T I C   M E T H O D S 
     *********************************************************************/

    // <getDefaultContext>
    public static HttpContext getDefaultContext() {

        HttpContext result = new BasicHttpContext();

        AuthSchemeRegistry authSchemeRegistry = new AuthSchemeRegistry();

        CCTDigesterFactory digFac = new CCTDigesterFactory();
        // Schemes are looked up by the lowercased challenge name, so Digest challenges go to
        // CCTDigesterFactory. Only "digest" and "basic" are available to requests run with this
        // context.
        authSchemeRegistry.register("digest", digFac);

        BasicSchemeFactory basFac = new BasicSchemeFactory();
        authSchemeRegistry.register("basic", basFac);

        result.setAttribute(ClientContext.AUTHSCHEME_REGISTRY,
                authSchemeRegistry);

        return result;
    }
    // </getDefaultContext>

    // <getDefaultHttpClient>
    public static DefaultHttpClient getDefaultHttpClient(String proxyUrl,
            int proxyPort, String proxyID, String proxyPass) {
        DefaultHttpClient httpClient;

        String urlWKR = proxyUrl;
        String idWKR = proxyID;
        String passWKR = proxyPass;

        // Null values become empty strings, so the length checks below treat null and empty alike.
        // A null password with an ID is sent as an empty password.
        if (urlWKR == null) {
            // <url null>
            urlWKR = "";
            // </url null>
        }
        if (idWKR == null) {
            // <id null>
            idWKR = "";

            // </id null>
        }
        if (passWKR == null) {
            // <pass null>
            passWKR = "";
            // </pass null>
        }

        // <proxyUrl>
        httpClient = new DefaultHttpClient();

        // With no proxy host the client connects directly, and proxyPort, ID and password are
        // ignored.
        if (urlWKR.length() > 0) {
            // <use proxy>
            HttpHost proxy = new HttpHost(urlWKR, proxyPort);
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    proxy);

            // <with ID>
            // Proxy credentials are only set when an ID is given.
            if (idWKR.length() > 0) {
                // The scope is limited to the proxy host and port, so these credentials are not
                // offered to other servers.
                httpClient.getCredentialsProvider()
                        .setCredentials(
                                new AuthScope(urlWKR, proxyPort),
                                new UsernamePasswordCredentials(idWKR, passWKR));
            }
            // </with ID>
            
            // </use proxy>
        }
        // </proxyUrl>

        return httpClient;
    }

    // </getDefaultHttpClient>
}
