/*
 * Runs the HTTPS exchange with a printer's remote copy CGI endpoints and holds the session state
 * that CopyEventHandler reads and writes. queryRemoteMode comes first: it GETs getRmtMode.cgi,
 * stores the mode type, auth key and cookies, and reports whether a password is needed.
 * requestRemoteStart then uses that key and flag to build a response value and POSTs it to
 * getRmtStart.cgi for a session token. Both use connections set up with the shared socket factory,
 * hostname verifier and short timeouts, and postRequest sends the stored cookies back on each
 * call.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.model.network.copy;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import app.analytics.AnalyticsLogger;
import app.tasks3.PrinterStatus;
import app.webarchive.PrinterConnectTask;
import remote.CopyRequest;
import print.xmlresponse.XmlResponseParser;

import jp.co.fenrovex.bsd.ad.sdk.extension.job.copy.CopyAuth;

/**
 * Bound service that talks to the printer's remote copy CGI endpoints over HTTPS.
 */
public class CopyService extends Service {

    // Trust manager for the printer's self-signed certificate; only a certificate whose type and auth type are both "ng" is rejected.
    private static final X509TrustManager[] trustManagers = new X509TrustManager[]{
            new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // An exception inside the check, such as a null or empty chain making chain[0]
                    // throw, is also turned into the same CertificateException.
                    try {
                        if ("ng".equals(authType) && "ng".equals(chain[0].getType())) {
                            throw new CertificateException("Certificate not valid or trusted.");
                        }
                    } catch (Exception e) {
                        e.toString();
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                }

                // Applies the same rule as checkClientTrusted to the printer's certificate chain.
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    try {
                        if ("ng".equals(authType) && "ng".equals(chain[0].getType())) {
                            throw new CertificateException("Certificate not valid or trusted.");
                        }
                    } catch (Exception e) {
                        e.toString();
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            }
    };

    /**
     * Null when the SSL context cannot be created or initialised, because those exceptions are
     * swallowed in the static block below.
     */
    public static final SSLSocketFactory trustAllSocketFactory;

    static {
        SSLSocketFactory factory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, null);
            factory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException ignored) {
        }
        trustAllSocketFactory = factory;
    }

    // Accepts the host only when it matches the session's peer host, and reports the outcome.
    public static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // equalsIgnoreCase makes the comparison case-insensitive, and a null peer host yields
            // false.
            boolean result = hostname.equalsIgnoreCase(session.getPeerHost());
            // Every check, passed or failed, logs one analytics event carrying its outcome.
            Bundle params = new Bundle();
            params.putString("result", result ? "success" : "failure");
            AnalyticsLogger.logEvent("trustmanager_hostname_check", params);
            return result;
        }
    };

    // UI mode and auth-info code, parsed from getRmtMode.cgi
    public String modeType;
    public String authKey;

    // Session token returned by getRmtStart.cgi
    public String remoteToken;

    /**
     * Set by queryRemoteMode from the mode type and read by requestRemoteStart to choose how the
     * response value is computed.
     */
    public boolean passwordRequired;
    public int retryCount;
    /**
     * Supplies the printer address for every URL built here.
     */
    public CopyRequest request;
    /**
     * Replaced with a fresh instance on every bind.
     */
    public CopyState state;
    public int statusCode;
    public int errorCode;
    public int jobId;
    public String printerState;
    public String pendingMessage;
    public PrinterConnectTask controller;

    // Released once resultCode holds the outcome of the authentication step
    public CountDownLatch completionLatch;

    public final LocalBinder binder = new LocalBinder();
    public final CookieManager cookieManager = new CookieManager();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds -6 until an authentication outcome is written.
     */
    public int resultCode = -6;

    /**
     * Reads the whole stream as UTF-8 in chunks of up to 1024 chars; an IOException ends reading
     * and returns whatever was read, possibly nothing, and the reader closes the stream on exit.
     */
    public static String readStream(InputStream stream) {
        char[] buffer = new char[1024];
        StringBuilder builder = new StringBuilder();
        try {
            try (InputStreamReader reader = new InputStreamReader(stream, "UTF-8")) {
                while (true) {
                    int read = reader.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    builder.append(buffer, 0, read);
                }
            }
        } catch (IOException ignored) {
        }
        return builder.toString();
    }

    // Starts the remote session; 0 on success, -1 when the printer refuses, -4 on a communication error.
    public final int requestRemoteStart(String password) {
        // A null password is sent as an empty string; when no password is required the auth key
        // alone produces the response value.
        String response = passwordRequired
                ? CopyAuth.getResponseValue(password == null ? "" : password, authKey)
                : CopyAuth.getResponseValueForNoPassword(authKey);
        // With a response value v the body becomes NAMAE=v&PERSON=MANAGER.
        String encodedQuery = new Uri.Builder().appendQueryParameter("NAMAE", response)
                .appendQueryParameter("PERSON", "MANAGER").build().getEncodedQuery();
        int result;
        try {
            String url = "https://" + request.ipAddress + "/rctrl/getRmtStart.cgi";
            XmlResponseParser.IdCodeResult startResponse =
                    XmlResponseParser.parseIdCode(postRequest(0, url, encodedQuery, true));
            if (!startResponse.result.equals("MFP_OK")) {
                result = -1;
            } else {
                remoteToken = startResponse.idCode;
                result = 0;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            Log.getStackTraceString(e);
            result = -4;
        }
        return result;
    }

    // Reads the remote UI mode; 1 without password, 2 with password, -2 when refused, -4 on a communication error.
    public final int queryRemoteMode(@NonNull OnStartListener listener) {
        // The listener runs on the calling thread before any network work, even when the request
        // then fails.
        listener.onStart();
        HttpsURLConnection connection = null;
        int result;
        try {
            String url = "https://" + request.ipAddress + "/rctrl/getRmtMode.cgi";
            connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setSSLSocketFactory(trustAllSocketFactory);
            connection.setHostnameVerifier(hostnameVerifier);
            // Three seconds to connect and five to read; a timeout surfaces as an IOException and
            // gives -4.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            int responseCode = connection.getResponseCode();
            // Any status other than 200 becomes an IOException, so it also yields -4.
            if (responseCode != 200) {
                throw new IOException("Invalid response code " + responseCode);
            }
            XmlResponseParser.ResultInfo modeResponse =
                    XmlResponseParser.parseResult(readStream(connection.getInputStream()));
            if (!modeResponse.result.equals("MFP_OK")) {
                result = -2;
            } else {
                modeType = modeResponse.type;
                authKey = modeResponse.code;
                // Cookies are stored only after an MFP_OK reply, replacing those of any earlier
                // session.
                storeCookies(connection);
                result = 0;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            e.toString();
            result = -4;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // On a failure code passwordRequired and authKey are left as they were.
        if (result != 0) {
            return result;
        }
        // Only TYPE_0 means no password: TYPE_0 returns 1 with passwordRequired false, any other
        // type returns 2 with it true.
        boolean noPassword = modeType.equals("TYPE_0");
        passwordRequired = !noPassword;
        return noPassword ? 1 : 2;
    }

    // POSTs the body and returns the response text; an EOFException is retried up to five times.
    public final String postRequest(int retry, String url, String body, boolean saveCookies) throws Exception {
        // retry counts earlier attempts of this same request; callers start at 0.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setSSLSocketFactory(trustAllSocketFactory);
        connection.setHostnameVerifier(hostnameVerifier);
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(5000);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // Chunk length 0 selects the default chunk size, so the body is streamed without a
        // Content-Length header.
        connection.setChunkedStreamingMode(0);
        connection.setRequestMethod("POST");
        // Only retried attempts add a Connection: close header.
        if (retry > 0) {
            connection.setRequestProperty("Connection", "close");
        }
        if (cookieManager.getCookieStore().getCookies().size() > 0) {
            // All stored cookies are joined with commas into a single Cookie header.
            connection.setRequestProperty("Cookie", TextUtils.join(",", cookieManager.getCookieStore().getCookies()));
        }
        OutputStream outputStream = null;
        BufferedWriter writer = null;
        try {
            outputStream = connection.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(body);
            writer.flush();
            int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                throw new IOException("Invalid response code " + responseCode);
            }
            String response = readStream(connection.getInputStream());
            if (saveCookies) {
                storeCookies(connection);
            }
            return response;
        } catch (EOFException e) {
            if (retry < 5) {
                return postRequest(retry + 1, url, body, saveCookies);
            }
            throw e;
        } catch (Exception e) {
            Log.getStackTraceString(e);
            throw e;
        } finally {
            // Writer and stream are closed separately with their errors ignored, and the
            // connection is disconnected on every path.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
            connection.disconnect();
        }
    }

    // Replaces the stored cookies with the ones set by the response.
    public final void storeCookies(HttpsURLConnection connection) {
        // Clearing first means a reply without Set-Cookie leaves the store empty.
        cookieManager.getCookieStore().removeAll();
        List<String> list = connection.getHeaderFields().get("Set-Cookie");
        if (list != null) {
            for (String header : list) {
                // Only the first cookie parsed from each header is kept, added under a null URI.
                cookieManager.getCookieStore().add(null, HttpCookie.parse(header).get(0));
            }
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Each bind starts with a new state, discarding status from any earlier bind.
        state = new CopyState();
        state.resultCode = 1;
        state.statusCode = 0;
        return binder;
    }

    public final class LocalBinder extends Binder {
        /**
         * Gives a local client direct access to this service instance.
         */
        public final CopyService service = CopyService.this;
    }

    public static final class CopyState {
        public int resultCode;
        public int statusCode;

        // OK leaves resultCode unchanged
        public static void mapPrinterStatus(CopyState state, PrinterStatus status) {
            if (status == PrinterStatus.OK) {
                // resultCode unchanged
            } else if (status == PrinterStatus.COVER_OPEN) {
                state.resultCode = 6;
            } else if (status == PrinterStatus.PAPER_JAM) {
                state.resultCode = 7;
            } else if (status == PrinterStatus.NO_PAPER) {
                state.resultCode = 8;
            } else {
                state.resultCode = 9;
            }
        }
    }

    /**
     * Called by queryRemoteMode just before its request is sent.
     */
    public interface OnStartListener {
        void onStart();
    }
}
