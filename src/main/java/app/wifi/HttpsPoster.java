package app.wifi;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class HttpsPoster {
    public final CookieManager cookieManager;
    public final int connectTimeout;
    public HttpsURLConnection connection;
    public int readTimeout;
    public int maxRetries;

    public static SSLSocketFactory sslSocketFactory;
    public static PermissiveHostnameVerifier hostnameVerifier;

    public HttpsPoster() {
        this.cookieManager = new CookieManager();
        this.connectTimeout = 3000;
        this.readTimeout = 5000;
        this.maxRetries = 5;
        TrustManager[] trustManagers = new TrustManager[1];
        trustManagers[0] = new AcceptAllTrustManager();
        try {
            SSLContext instance = SSLContext.getInstance("SSL");
            instance.init(null, trustManagers, null);
            sslSocketFactory = instance.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException ignored) {
        }
        hostnameVerifier = new PermissiveHostnameVerifier();
    }

    public static String readStream(InputStream inputStream) {
        char[] buffer = new char[1024];
        StringBuilder sb = new StringBuilder();
        try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8")) {
            while (true) {
                int read = inputStreamReader.read(buffer);
                if (read == -1) {
                    break;
                }
                sb.append(buffer, 0, read);
            }
        } catch (IOException ignored) {
            // returns whatever was read before the failure
        }
        return sb.toString();
    }

    public final String post(int i, String str, @Nullable String str2) throws IOException {
        this.connection = (HttpsURLConnection) new URL(str).openConnection();
        this.connection.setSSLSocketFactory(sslSocketFactory);
        this.connection.setHostnameVerifier(hostnameVerifier);
        this.connection.setConnectTimeout(this.connectTimeout);
        this.connection.setReadTimeout(this.readTimeout);
        this.connection.setDoInput(true);
        this.connection.setDoOutput(true);
        this.connection.setChunkedStreamingMode(0);
        this.connection.setRequestMethod("POST");
        if (i > 0) {
            this.connection.setRequestProperty("Connection", "close");
        }
        CookieStore cookieStore = this.cookieManager.getCookieStore();
        if (cookieStore.getCookies().size() > 0) {
            this.connection.setRequestProperty("Cookie", TextUtils.join(",", this.cookieManager.getCookieStore().getCookies()));
        }
        BufferedWriter bufferedWriter = null;
        OutputStream outputStream = null;
        try {
            if (str2 != null) {
                outputStream = this.connection.getOutputStream();
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(str2);
                bufferedWriter.flush();
            }
            int responseCode = this.connection.getResponseCode();
            if (responseCode != 200) {
                throw new IOException("Invalid response code " + responseCode);
            }
            return readStream(this.connection.getInputStream());
        } catch (EOFException e) {
            // retry on a prematurely closed connection, up to maxRetries times
            if (i >= this.maxRetries) {
                throw e;
            }
            return post(i + 1, str, str2);
        } catch (Exception e2) {
            Log.getStackTraceString(e2);
            throw e2;
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
            this.connection.disconnect();
        }
    }
}
