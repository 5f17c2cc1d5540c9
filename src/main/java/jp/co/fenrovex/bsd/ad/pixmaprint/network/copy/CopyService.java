/*
 * Bound service that drives a copier's remote-control CGI endpoints over HTTPS for IJCopyActivity,
 * keeping session cookies, device password data and a status record between calls. dispatchAction
 * first signals the UI, then queries getRmtMode.cgi to store deviceType, the device-supplied
 * password and fresh cookies, and from these sets passwordRequired. requestRemoteStart depends on
 * that state: it derives an authentication value with CopyAuth, posts it to getRmtStart.cgi
 * through sendPost and keeps startInfo on success. All connections share the socket factory and
 * hostname verifier built once in the static initializer, and endpoint must hold the host before
 * either request runs.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.network.copy;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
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
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopyActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.job.copy.CopyAuth;

import common.ScreenTracker;

import debug.ErrorCodes;

import printer.PrinterConnectTask;

import remote.CopyParams;
import remote.CopyResponseParser;

public class CopyService extends Service {

    static {
        TrustManager anyCertificate = new X509TrustManager() {
            @SuppressLint("TrustAllX509TrustManager")
            @Override
            public void checkClientTrusted(X509Certificate[] cert, String paramString)
                    throws CertificateException {

                try {
                    if ("ng".equals(paramString) && "ng".equals(cert[0].getType())) {
                        ScreenTracker.getInstance().sendEvent("X509TrustManager_CopyService", "NG",
                                1L);

                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                } catch (Exception e) {
                    e.toString();
                    int level = ErrorCodes.LEVEL;
                    ScreenTracker.getInstance().sendEvent("X509TrustManager_CopyService", "NG",
                            1L);

                    throw new CertificateException("Certificate not valid or trusted.");
                }

                ScreenTracker.getInstance().sendEvent("X509TrustManager_CopyService", "OK",
                        1L);
            }

            @SuppressLint("TrustAllX509TrustManager")
            @Override
            public void checkServerTrusted(X509Certificate[] cert, String paramString)
                    throws CertificateException {

                try {
                    if ("ng".equals(paramString) && "ng".equals(cert[0].getType())) {
                        ScreenTracker.getInstance().sendEvent("X509TrustManager_CopyService", "NG",
                                1L);

                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                } catch (Exception e) {
                    e.toString();
                    int level = ErrorCodes.LEVEL;
                    ScreenTracker.getInstance().sendEvent("X509TrustManager_CopyService", "NG",
                            1L);

                    throw new CertificateException("Certificate not valid or trusted.");
                }

                ScreenTracker.getInstance().sendEvent("X509TrustManager_CopyService", "OK",
                        1L);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };
        // One SSLContext built around the trust manager above; its socket factory is shared by
        // every connection this class opens. If creation or initialisation fails, sslSocketFactory
        // stays null, and setSSLSocketFactory then rejects it with an IllegalArgumentException
        // that propagates out of the callers.
        try {
            SSLContext sslcontext = SSLContext.getInstance("SSL");
            sslcontext.init(null, new TrustManager[] {anyCertificate}, null);
            sslSocketFactory = sslcontext.getSocketFactory();
        } catch (NoSuchAlgorithmException ignored) {
            // Ignored
        } catch (KeyManagementException ignored) {
            // Ignored
        }


        // Passes a connection only when the requested hostname equals the session's peer host,
        // ignoring case. Each check records an OK or NG analytics event.
        hostnameVerifier = new HostnameVerifier() {
            @SuppressLint("BadHostnameVerifier")
            @Override
            public boolean verify(String hostname, SSLSession session) {
                boolean isSuccess = hostname.equalsIgnoreCase(session.getPeerHost());
                if (isSuccess) {
                    ScreenTracker.getInstance().sendEvent("HostnameVerifier_CopyService", "OK",
                            1L);

                } else {
                    ScreenTracker.getInstance().sendEvent("HostnameVerifier_CopyService", "NG",
                            1L);

                }
                return isSuccess;
            }
        };
    }

    public int retryCount;

    public CountDownLatch latch;

    public CopyParams endpoint;
    /**
     * Start data from getRmtStart.cgi, assigned only when the reply is MFP_OK.
     */
    public String startInfo;
    public String deviceType;
    /**
     * Device-supplied value from getRmtMode.cgi that CopyAuth combines with the user's input; this
     * is not the password the user typed.
     */
    public String password;
    /**
     * Set by dispatchAction to true unless deviceType is TYPE_0; it chooses which CopyAuth method
     * requestRemoteStart calls.
     */
    public boolean passwordRequired;

    public String lastResponse;
    public int lastErrorCode = -6;

    public class LocalBinder extends Binder {
    }

    public static SSLSocketFactory sslSocketFactory;

    public static HostnameVerifier hostnameVerifier;

    /**
     * Session cookies sent with every sendPost; storeCookies replaces its whole contents.
     */
    public CookieManager cookieManager = new CookieManager();


    public static class ServiceState {

        public int status;

        public int subStatus;

        /**
         * Maps a result code onto status: 1 keeps the current value, 2 gives 6, 3 gives 7, 4 gives
         * 8, and any other code, for example 0 or -4, gives 9. subStatus is never changed.
         */
        public static void setStatusFromCode(ServiceState state, int i) {
            if (i == 1) {
                // Code 1 leaves the status unchanged.
            } else if (i == 2) {
                state.status = 6;
            } else {
                if (i != 3) {
                    if (i == 4) {
                        state.status = 8;
                    } else {
                        state.status = 9;

                    }
                } else {
                    state.status = 7;

                }
            }

        }
    }

    public interface ActionRequest {
    }

    public PrinterConnectTask session;

    public Handler mainHandler;

    /**
     * POST that never saves cookies and starts the retry count at 0, allowing up to six attempts
     * when the connection ends early with EOF.
     */
    public final String postRequest(String uri, String request) throws IOException {
        return sendPost(uri, request, false, 0);
    }

    /**
     * Dismisses the secondary dialog first. While holding the session's monitor, it then sets the
     * worker's mode and calls update, so the change is serialized with other code synchronized on
     * that session. Beyond the dismissal nothing happens when there is no session or no worker.
     */
    public static void applyMode(CopyService obj, int mode, IJCopyActivity activity) {
        activity.dismissSecondaryDialog();
        PrinterConnectTask session = obj.session;
        if (session != null) {
            synchronized (session) {
                PrinterConnectTask.Worker worker = session.worker;
                if (worker != null) {
                    worker.mode = mode;
                    worker.update();
                }
            }
        }
    }

    /**
     * Returns 0 when the device answers MFP_OK and stores startInfo, -1 for any other result, and
     * -4 for checked exceptions such as network errors or a non-200 status; unchecked exceptions
     * propagate. It needs dispatchAction to have run first, because this.password,
     * passwordRequired and the cookies come from it.
     */
    public int requestRemoteStart(String password) {
        Uri.Builder builder;
        String msg;
        String encodedQuery;
        CopyResponseParser.StartResponse responseData;
        int code = -6;

        try {

            // When a password is required, the user's password (null treated as empty) is combined
            // with the device password; otherwise only the device password is used.
            String vCode = passwordRequired ? CopyAuth.getResponseValue(
                    password != null ? password : "",
                    this.password) : CopyAuth.getResponseValueForNoPassword(this.password);

            // Uri.Builder percent-encodes both values, giving a body of the form
            // NAMAE=value&PERSON=MANAGER.
            builder = new Uri.Builder();
            builder.appendQueryParameter("NAMAE", vCode)
                    .appendQueryParameter("PERSON", "MANAGER");

            encodedQuery = builder.build().getEncodedQuery();

            String url = String.format("https://%s/rctrl/%s",
                    endpoint.host,
                    "getRmtStart.cgi");

            // save is true, so cookies from this reply replace the stored ones.
            msg = sendPost(url, encodedQuery, true, 0);

            responseData = CopyResponseParser.parseStartResponse(msg);

            int level = ErrorCodes.LEVEL;

            if (!responseData.result.equals("MFP_OK")) {
                code = -1;
            } else {
                startInfo = responseData.startInfo;
                code = 0;
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            Log.getStackTraceString(e);
            int level = ErrorCodes.LEVEL;
            code = -4;
        }

        return code;

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new ServiceState with status 1 and subStatus 0, discarding any
        // earlier state.
        serviceState = new ServiceState();
        serviceState.status = 1;
        serviceState.subStatus = 0x0000;

        return binder;
    }

    /**
     * Binder object that gets passed to calling client.
     */
    public final IBinder binder = new LocalBinder();

    /**
     * State object
     */
    public CopyService.ServiceState serviceState;

    public int mode;

    public CopyService() {
        super();

        // Handler bound to the main looper, for posting work to the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Before any network work it notifies the UI: when o_3 is 20 it runs a c_2 on the activity's
     * UI thread, and for any other value it sends empty message 19 to the CopyThread's activity
     * handler. It returns -2 when the mode query answers other than MFP_OK and -4 for checked
     * exceptions, including a non-200 status. Otherwise it returns 2 when a password is needed and
     * 1 when it is not.
     */
    public int dispatchAction(@NonNull final ActionRequest request) {
        androidx.core.view.a_2 action = (androidx.core.view.a_2) request;
        switch (action.o_3) {
            case 20: {
                IJCopyActivity activity = (IJCopyActivity) action.p;
                activity.runOnUiThread(new androidx.activity.c_2(activity));
                break;
            }
            default:
                ((IJCopyActivity.CopyThread) action.p).activity
                        .messageHandler.sendEmptyMessage(19);
                break;
        }

        HttpsURLConnection connection = null;

        try {
            URL url = new URL(String.format("https://%s/rctrl/%s",
                    endpoint.host,
                    "getRmtMode.cgi"));
            connection = (HttpsURLConnection) url.openConnection();
            connection.setSSLSocketFactory(sslSocketFactory);
            connection.setHostnameVerifier(hostnameVerifier);

            // GET with a 3-second connect timeout and a 5-second read timeout; any status other
            // than 200 throws an IOException that becomes -4.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");

            int code = connection.getResponseCode();
            if (code != HttpsURLConnection.HTTP_OK)
                throw new IOException("Invalid response code " + code);

            String response = readStream(connection.getInputStream());
            CopyResponseParser.ModeResponse responseData = CopyResponseParser.parseModeResponse(response);

            int level = ErrorCodes.LEVEL;
            if (!responseData.result.equals("MFP_OK"))
                return -2;

            // These values and the cookies are updated only after an MFP_OK reply; on -2 or -4 the
            // previous values remain.
            deviceType = responseData.deviceType;
            password = responseData.password;

            // Save new cookies.
            storeCookies(connection);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            e.toString();
            int level = ErrorCodes.LEVEL;
            return -4;
        } finally {
            // Runs on every exit, including the -2 and -4 returns.
            if (connection != null)
                connection.disconnect();
        }

        // Update passwordRequired flag.
        passwordRequired = !deviceType.equals("TYPE_0");

        // Example: deviceType TYPE_0 gives passwordRequired false and returns 1; any other type
        // gives true and returns 2.
        return passwordRequired ? 2 : 1;
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-character chunks and closes it through the reader.
     * An IOException stops reading without an error, so the result may be partial or empty.
     */
    public final String readStream(InputStream stream) {
        char[] buffer = new char[1024];
        StringBuilder out = new StringBuilder();
        try (InputStreamReader in = new InputStreamReader(stream, "UTF-8")) {
            for (int len; (len = in.read(buffer)) != -1;)
                out.append(buffer, 0, len);
        } catch (IOException ignored) {
            // Ignored
        }
        return out.toString();
    }

    /**
     * Posts param as a UTF-8 chunked body, sending every stored cookie joined by commas in one
     * Cookie header. On EOFException it calls itself with retryCount + 1, and those retries send
     * Connection: close. Starting from 0, attempts run for counts 0 through 5, six in all, before
     * the EOF is rethrown. Any other failure, including a non-200 status, is rethrown unchanged.
     */
    public final String sendPost(String uri, String param, boolean save, int retryCount) throws IOException {
        URL url;
        HttpsURLConnection connection;
        BufferedWriter writer = null;
        OutputStream stream = null;

        url = new URL(uri);
        connection = (HttpsURLConnection) url.openConnection();
        connection.setSSLSocketFactory(sslSocketFactory);
        connection.setHostnameVerifier(hostnameVerifier);

        connection.setConnectTimeout(3000);
        connection.setReadTimeout(5000);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // Chunk length 0 selects the default chunk size, so the body length does not have to be
        // known in advance.
        connection.setChunkedStreamingMode(0);
        connection.setRequestMethod("POST");

        if (retryCount > 0) connection.setRequestProperty("Connection", "close");

        if (cookieManager.getCookieStore().getCookies().size() > 0) {
            connection.setRequestProperty("Cookie",
                    TextUtils.join(",", cookieManager.getCookieStore().getCookies()));
        }

        try {
            try {
                OutputStream os = connection.getOutputStream();
                stream = os;
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(param);
                writer.flush();

                int code = connection.getResponseCode();
                if (code != HttpsURLConnection.HTTP_OK)
                    throw new IOException("Invalid response code " + code);
                String ret = readStream(connection.getInputStream());
                // Cookies are replaced only when save is true and the reply was 200.
                if (save) {
                    storeCookies(connection);
                }
                return ret;

            } catch (EOFException eEOFException) {
                if (retryCount < 5) {
                    return sendPost(uri, param, save, retryCount + 1);
                }
                throw eEOFException;
            } catch (Exception e) {
                Log.getStackTraceString(e);
                int level = ErrorCodes.LEVEL;
                throw e;
            }
        } finally {
            // Each attempt releases its writer, stream and connection here, after any nested retry
            // has already returned or thrown.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
            connection.disconnect();
        }
    }

    /**
     * Clears the store first, so a reply without Set-Cookie leaves no cookies at all. Each
     * Set-Cookie header contributes only the first cookie that HttpCookie.parse returns, stored
     * under a null URI.
     */
    public final void storeCookies(URLConnection connection) {
        cookieManager.getCookieStore().removeAll();
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        List<String> cookiesHeader = headerFields.get("Set-Cookie");
        if (cookiesHeader != null) {
            for (String cookie : cookiesHeader) {
                int level = ErrorCodes.LEVEL;
                cookieManager.getCookieStore()
                        .add(null, HttpCookie.parse(cookie).get(0));
            }
        } else {
            int level = ErrorCodes.LEVEL;
        }
    }
}
