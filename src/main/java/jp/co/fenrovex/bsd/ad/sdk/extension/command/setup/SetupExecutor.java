/*
 * Asks a printer for its setup-protocol version and declares the other setup operations, each of
 * which throws UnsupportedOperationException in this class. getVersion builds a request with
 * NccParserUtil, then uses the "SOJ" entry of the support-info string to choose a path. On the
 * HTTPS path it posts the request with sendHttps and parses the reply. On the other path it sends
 * nothing and sets a fixed version from a native check and mIsApModeSupport. sendHttps retries
 * through sendHttpsUsingTlsV1 when the TLS handshake fails, and both turn failures into
 * SetupException codes.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import androidx.annotation.Nullable;

import app.net.NetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SetupExecutor {
    /**
     * Sentinel that getVersion returns whenever no version can be determined.
     */
    static final int UNDEFINED_VERSION = -1;
    /**
     * Used as both the connect timeout and the read timeout, so each phase may wait up to 20
     * seconds.
     */
    private final static int TIMEOUT_CONNECT_READ = 20000; // millisecond
    private final static String[] EXCEPTION_MODEL_LIST = {"TA-20", "TA-30"};
    /**
     * Read only by getVersion's non-HTTPS branch, where it chooses between 800 and 1024; it
     * changes only through setIsApModeSupport.
     */
    private boolean mIsApModeSupport = false;

    /**
     * Fixed at construction; getVersion neither reads nor updates it.
     */
    protected final int mVersion;

    public SetupExecutor(int version) {
        mVersion = version;
    }

    /**
     * Returns a new array holding dst followed by the first size bytes of src, with a null dst
     * treated as empty; for example, a 3-byte dst and size 2 give 5 bytes. If src is null, the
     * result is dst padded with size zero bytes.
     */
    private static byte[] bufcat(byte[] dst, byte[] src, int size) {
        int dstLen = 0;
        byte[] buf;

        if (dst != null) {
            dstLen = dst.length;
        }

        // Sized exactly, so every call allocates and copies everything gathered so far.
        buf = new byte[dstLen + size];

        if (dst == null) {
            System.arraycopy(src, 0, buf, 0, size);
        } else if (src == null) {
            System.arraycopy(dst, 0, buf, 0, dstLen);
        } else {
            System.arraycopy(dst, 0, buf, 0, dstLen);
            System.arraycopy(src, 0, buf, dstLen, size);
        }
        return buf;
    }

    private void setIsApModeSupport(boolean isApModeSupport) {
        mIsApModeSupport = isApModeSupport;
    }

    /**
     * getVersion assigns a fixed version only when this returns 0.
     */
    private native int jniIsSupportApMode();

    // Returns the comma-separated values of the first ';'-separated entry
    // that starts with the given header ("header:value1,value2;...")
    private String[] getMembers(String targetStr, String targetHeader) {
        String[] keys;

        if (targetStr == null || targetHeader == null) {
            return null;
        }

        // Entries are matched by prefix, so "SOJ" also matches an entry such as "SOJX:..."; for
        // "ABC:1;SOJ:CLS,X", header "SOJ" yields {"CLS","X"}.
        keys = targetStr.split(";");
        for (int i = 0; i < keys.length; i++) {
            String items[];

            if (keys[i].startsWith(targetHeader)) {
                // Only the text between the first and second ':' is split, so "SOJ:a:b" yields
                // {"a"}. An entry without ':' is skipped, and the search goes on.
                items = keys[i].split(":");
                if (items.length >= 2) {
                    return items[1].split(",");
                }
            }
        }
        return null;
    }

    /**
     * Returns false only when the SOJ entry lists "CLS", as in "SOJ:TCP,CLS". A null string, a
     * missing SOJ entry or an entry without CLS all give true.
     */
    private boolean shouldCommunicateViaHttps(@Nullable String supportInfo) {
        String[] supItems;

        if (null == supportInfo) return true;
        if (null == (supItems = getMembers(supportInfo, "SOJ"))) return true;
        if (supItems.length < 1) return true;

        for (int i = 0; i < supItems.length; i++) {
            if ("CLS".equals(supItems[i])) {
                return false;
            }
        }
        return true;
    }

    public void sendPrinterApInfo(PrinterApInfo info) throws SetupException {
        throw new UnsupportedOperationException();
    }

    public PrinterApInfo executeDirectSetup(boolean isTcp) throws SetupException {
        throw new UnsupportedOperationException();
    }

    public void sendApInfo(ApInfo apInfo) throws SetupException {
        throw new UnsupportedOperationException();
    }

    public void startCablelessSetupWithReservedInfo(ApInfo ssidEncInfo) throws SetupException {
        throw new UnsupportedOperationException();
    }

    public void sendReservedInfraSsidInfo(boolean isCableLess, ApInfo ssidInfo)
            throws SetupException {
        throw new UnsupportedOperationException();
    }

    public void cancel(boolean isTcp) throws SetupException {
        throw new UnsupportedOperationException();
    }

    public int getVersion(@Nullable String supportInfo) {
        try {
            NccParserUtil parser = new NccParserUtil();
            int version = UNDEFINED_VERSION;
            int commandId = 0;
            int functionId = 0;
            // Command 0 and function 0 form the version query.
            String uri = parser.makeUri(commandId, functionId);
            byte[] request = parser.makeData(commandId, functionId, 0);
            byte[] response = null;

            // If the parser cannot build the URI or payload, the method returns without touching
            // the network.
            if (null == uri || null == request) {
                return version;
            }

            if (shouldCommunicateViaHttps(supportInfo)) {
                response = sendHttps(uri, request);
                // sendHttps can return null, for example when the body is empty, and that also
                // gives UNDEFINED_VERSION.
                if (null == response) return version;

                NccResponse res = parser.parser(commandId, response);
                if (null != res) {
                    int type = res.type;
                    // A reply is accepted only with type 0 and a status of at least 256. Status
                    // 512 gives version 512, while status 200 leaves -1.
                    boolean isValid = (type == 0 && res.status >= 256);
                    if (isValid) {
                        version = (type == 0) ? res.status : UNDEFINED_VERSION;
                    }
                }
            } else {
                // This path sends nothing: the version is 800 or 1024 when the native check
                // returns 0, and -1 otherwise.
                if (jniIsSupportApMode() == 0) {
                    if (mIsApModeSupport) {
                        version = 800;
                    } else {
                        version = 1024;
                    }
                }
            }

            return version;
        } catch (SetupException e) {
            e.toString();
            return UNDEFINED_VERSION;
        }
    }

    public ApInfo[] fetchApInfoList() throws SetupException {
        throw new UnsupportedOperationException();
    }

    public PrinterApInfo fetchPrinterApInfo() throws SetupException {
        throw new UnsupportedOperationException();
    }

    public boolean fetchReservedInfraSupportInfo() throws SetupException {
        throw new UnsupportedOperationException();
    }

    @Nullable
    public byte[] fetchSerialId() {
        throw new UnsupportedOperationException();
    }

    /**
     * Posts request to an https URI and returns the whole response body, or null if the body is
     * empty. Null arguments give code -1, HTTP 400 gives -3 and other failures give -2. A failed
     * TLS handshake is retried once through sendHttpsUsingTlsV1, whose result or exception
     * replaces this one.
     */
    public static byte[] sendHttps(String uri, byte[] request) throws SetupException {
        byte[] response = null;
        URL url;
        HttpsURLConnection con = null;
        OutputStream out = null;
        InputStream in = null;
        // The body is read in chunks of up to 2048 bytes and appended with bufcat.
        byte[] buf = new byte[2048];
        int readlen = -1;

        if (uri == null || request == null) {
            throw new SetupException(-1);
        }

        try {
            // A URI that fails to parse or isn't absolute ends in the generic catch as code -2.
            url = new URI(uri).toURL();
            URLConnection urlConnection = url.openConnection();

            urlConnection.setConnectTimeout(TIMEOUT_CONNECT_READ);
            urlConnection.setReadTimeout(TIMEOUT_CONNECT_READ);

            // check URL
            if (urlConnection instanceof HttpsURLConnection) {
                // typecast
                con = (HttpsURLConnection) urlConnection;
            } else {
                // A non-HTTPS scheme lands in the generic catch below and becomes code -2.
                throw new Exception("URL is illegal.");
            }

            X509TrustManager tm = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] arg0, String arg1)
                        throws CertificateException {
                    try {
                        if ("ng".equals(arg1) && "ng".equals(arg0[0].getType())) {
                            throw new CertificateException("Certificate not valid or trusted.");
                        }
                    } catch (Exception e) {
                        e.toString();
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                }

                @Override
                public void checkServerTrusted(X509Certificate[] arg0, String arg1)
                        throws CertificateException {
                    try {
                        if ("ng".equals(arg1) && "ng".equals(arg0[0].getType())) {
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
            };

            // create SSLContext and call init method
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[]{tm}, null);
            con.setSSLSocketFactory(ctx.getSocketFactory());
            con.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String arg0, SSLSession arg1) {
                    return (arg0.equalsIgnoreCase(arg1.getPeerHost()));
                }
            });
            // These flags must be set before getOutputStream, because the request bytes travel in
            // the body.
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            out = urlConnection.getOutputStream();
            out.write(request);
            out.flush();
            // Pauses between sending the request and opening the response stream.
            NetUtils.pauseShort();
            in = urlConnection.getInputStream();
            // Reads until end of stream; if no bytes arrive, response stays null.
            while ((readlen = in.read(buf)) != -1) {
                response = bufcat(response, buf, readlen);
            }
        } catch (SSLHandshakeException e) {
            // retry with TLSv1
            response = sendHttpsUsingTlsV1(uri, request);
        } catch (IOException e) {
            // Reached for I/O failures other than handshake failures, because
            // SSLHandshakeException is an IOException subclass and is caught earlier for the TLSv1
            // retry.
            e.toString();
            // If the I/O failure happened before a connection existed, no exception is thrown here
            // and the method returns a null response.
            if (null != con && con instanceof HttpsURLConnection) {
                int errorCode = -1;
                try {
                    // If reading the status code fails as well, errorCode stays -1 and the result
                    // is code -2.
                    errorCode = con.getResponseCode();
                } catch (Exception e1) {
                    e1.toString();
                }
                // Only HTTP 400 is reported separately, as -3.
                if (errorCode == 400) {
                    throw new SetupException(-3);
                } else {
                    throw new SetupException(-2);
                }
            }
        } catch (Exception e) {
            // Catches URI errors, the non-HTTPS check and TLS setup failures.
            throw new SetupException(-2);
        } finally {
            // Close errors are ignored so they cannot replace the result or an exception already
            // being thrown.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ie) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ie) {
                }
            }
        }
        return response;
    }

    /**
     * Does the same steps as sendHttps but pins the context to TLSv1 and has no further fallback.
     * A handshake failure here is handled by the IOException branch and becomes -3 or -2 from the
     * response code.
     */
    public static byte[] sendHttpsUsingTlsV1(String uri, byte[] request) throws SetupException {
        byte[] response = null;
        URL url;
        HttpsURLConnection con = null;
        OutputStream out = null;
        InputStream in = null;
        byte[] buf = new byte[2048];
        int readlen = -1;

        if (uri == null || request == null) {
            throw new SetupException(-1);
        }

        try {
            url = new URI(uri).toURL();
            URLConnection urlConnection = url.openConnection();

            urlConnection.setConnectTimeout(TIMEOUT_CONNECT_READ);
            urlConnection.setReadTimeout(TIMEOUT_CONNECT_READ);

            // check URL
            if (urlConnection instanceof HttpsURLConnection) {
                // typecast
                con = (HttpsURLConnection) urlConnection;
            } else {
                throw new Exception("URL is illegal.");
            }

            X509TrustManager tm = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] arg0, String arg1)
                        throws CertificateException {
                    try {
                        if ("ng".equals(arg1) && "ng".equals(arg0[0].getType())) {
                            throw new CertificateException("Certificate not valid or trusted.");
                        }
                    } catch (Exception e) {
                        e.toString();
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                }

                @Override
                public void checkServerTrusted(X509Certificate[] arg0, String arg1)
                        throws CertificateException {
                    try {
                        if ("ng".equals(arg1) && "ng".equals(arg0[0].getType())) {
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
            };

            // create SSLContext and call init method
            SSLContext ctx = SSLContext.getInstance("TLSv1");   // Force use of TLS v1.0 only
            ctx.init(null, new TrustManager[]{tm}, null);
            con.setSSLSocketFactory(ctx.getSocketFactory());
            con.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String arg0, SSLSession arg1) {
                    return (arg0.equalsIgnoreCase(arg1.getPeerHost()));
                }
            });
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            out = urlConnection.getOutputStream();
            out.write(request);
            out.flush();
            NetUtils.pauseShort();
            in = urlConnection.getInputStream();
            while ((readlen = in.read(buf)) != -1) {
                response = bufcat(response, buf, readlen);
            }
        } catch (IOException e) {
            // Besides ordinary I/O errors, this also receives handshake failures, since this
            // method has no separate catch for them.
            e.toString();
            if (null != con && con instanceof HttpsURLConnection) {
                int errorCode = -1;
                try {
                    errorCode = con.getResponseCode();
                } catch (Exception e1) {
                    e1.toString();
                }
                if (errorCode == 400) {
                    throw new SetupException(-3);
                } else {
                    throw new SetupException(-2);
                }
            }
        } catch (Exception e) {
            throw new SetupException(-2);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ie) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ie) {
                }
            }
        }
        return response;
    }
}
