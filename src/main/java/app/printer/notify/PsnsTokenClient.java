/*
 * Requests a push-service access token with an HMAC-signed HTTPS POST. The GetPsns secret joined
 * with the date signs data with HmacSHA256; the Base64 signature, data, date and an app id travel
 * in headers, and the body is a Base64-encoded JSON carrying the dmcid. A 200 reply whose result
 * is "success" yields access_token; other outcomes yield null, after at most one retry using the
 * server's Date header.
 */
package app.printer.notify;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.util.GetPsns;

import org.json.JSONObject;

public final class PsnsTokenClient {
    /**
     * isRetry is false for callers and true for the one recursive retry, which bounds the attempts
     * at two.
     */
    public static String requestAccessToken(@NonNull String url, @NonNull String dmcId, @NonNull String data, @NonNull String date, boolean isRetry) {
        String key;
        try {
            key = GetPsns.getStr();
        } catch (CLSS_Exception e) {
            e.toString();
            return null;
        }
        // The date is part of the signing key, so a different date gives a different signature for
        // the same data.
        String signingKey = androidx.compose.runtime.changelist.PairConcat.concat(key, date);
        char[] alphabet = NotificationHelper.alphabet;
        String signature = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey.getBytes(), "HmacSHA256"));
            // Flag 0 is Base64.DEFAULT, so the 32-byte HMAC-SHA256 result becomes 44 Base64
            // characters followed by a line break.
            byte[] encoded = Base64.encode(mac.doFinal(data.getBytes()), 0);
            new String(encoded);
            signature = new String(encoded);
        } catch (InvalidKeyException | NoSuchAlgorithmException unused) {
        }
        // An unavailable algorithm or rejected key leaves signature null, and no connection is
        // made.
        if (signature == null) {
            return null;
        }
        HttpsURLConnection httpsURLConnection = null;
        DataOutputStream dataOutputStream = null;
        try {
            // The JSON body is itself Base64-encoded, and its byte length fixes the streaming
            // length set below.
            byte[] body = Base64.encode(("{\"dmcid\":\"" + dmcId + "\",\"grant_type\":\"access_token\"}").getBytes("UTF-8"), 0);
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null arguments make the context use the default key managers, trust managers and
            // random source.
            sslContext.init(null, null, null);
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
            httpsURLConnection.setSSLSocketFactory(socketFactory);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setFixedLengthStreamingMode(body.length);
            httpsURLConnection.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            httpsURLConnection.setRequestProperty("Authorization", "Data=" + data + ",Signature=" + signature);
            httpsURLConnection.setRequestProperty("Psns-Date", date);
            httpsURLConnection.setRequestProperty("App-Id", "YOUR_APP_ID");
            // Connecting may take up to 5 seconds and each read up to 60 seconds before a timeout
            // exception.
            httpsURLConnection.setConnectTimeout(5000);
            httpsURLConnection.setReadTimeout(60000);
            httpsURLConnection.connect();
            httpsURLConnection.toString();
            httpsURLConnection.getRequestProperty("Content-Type");
            httpsURLConnection.getRequestProperty("Authorization");
            httpsURLConnection.getRequestProperty("Psns-Date");
            httpsURLConnection.getRequestProperty("App-Id");
            dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());
            dataOutputStream.write(body);
            dataOutputStream.flush();
            httpsURLConnection.getResponseCode();
            String accessToken = null;
            if (httpsURLConnection.getResponseCode() != 200) {
                String headerField = httpsURLConnection.getHeaderField("Date");
                // A non-200 reply with a Date header on the first attempt is retried with that
                // header as the signing date, covering a device clock that differs from the
                // server's; a second failure or a missing header falls through to null.
                if (headerField != null && !isRetry) {
                    // Retry once using the server's date
                    String retried = requestAccessToken(url, dmcId, data, headerField, true);
                    // The retry opened its own connection, so this attempt's stream and connection
                    // are closed before its result is returned.
                    try {
                        dataOutputStream.close();
                    } catch (IOException unused) {
                    }
                    httpsURLConnection.disconnect();
                    return retried;
                }
            } else {
                StringBuffer stringBuffer = new StringBuffer();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine != null) {
                        stringBuffer.append(readLine);
                    } else {
                        // A body that is not JSON, or lacks result, access_token or refresh_token
                        // on success, throws, and the catch below returns null.
                        JSONObject response = new JSONObject(String.valueOf(stringBuffer));
                        if ("success".equals(response.getString("result"))) {
                            accessToken = response.getString("access_token");
                            response.getString("refresh_token");
                        }
                        break;
                    }
                }
            }
            httpsURLConnection.getHeaderField("Date");
            String result = null;
            try {
                dataOutputStream.close();
                result = accessToken;
            } catch (IOException unused) {
            }
            httpsURLConnection.disconnect();
            return result;
        } catch (Exception e) {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException unused) {
                }
            }
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
            return null;
        } catch (Throwable th) {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException unused) {
                }
            }
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
            throw th;
        }
    }
}
