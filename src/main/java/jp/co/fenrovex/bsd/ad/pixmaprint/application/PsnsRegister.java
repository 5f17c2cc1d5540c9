/*
 * Registers this device's push token with the PSNS server on a background service thread and
 * reports the outcome through the static callback, which must be a PsnsRegisterTask.Callback.
 * RegisterService reads the dcmId extra from its intent and runs TokenRegistrar.registerDevice.
 * The lock-guarded registering flag drops a second intent that arrives during a run rather than
 * queuing it. registerDevice runs fixed phases in order: consent and notification checks, push
 * initialization, token polling, authorization generation and an HTTPS PUT, retrying some of them
 * with 2-second pauses and checking the static cancelled flag between steps. Every return passes
 * onResult 0 for success, 1 for failure, 2 for missing confirmation, 3 for cancellation or 4 for
 * disabled notifications.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.application;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import common.AuthorizationGenerator;
import common.NotificationStore;
import common.PsnsServerInfo;

import debug.ErrorCodes;

import notification.PsnsRegisterTask;

import org.json.JSONObject;

import push.PushInitializer;

public class PsnsRegister {

    /**
     * Monitor for registering; the check-and-set before a run and the reset after it both happen
     * under this lock, so two service starts can't both see false and proceed.
     */
    public static final Object lock = new Object();
    /**
     * True while a registration is in progress; onHandleIntent returns at once when it is set, so
     * overlapping requests are dropped.
     */
    public static boolean registering = false;

    /**
     * Callback interface used to signal completion.
     */
    public interface RegisterListener {
    }

    public static Intent intent = null;

    /**
     * Callback executed on completion.
     */
    public static RegisterListener callback = null;

    /**
     * IntentService worker: start intents are handled one at a time on the service's background
     * thread, and each needs a dcmId string extra.
     */
    public static class RegisterService extends IntentService {

        public RegisterService() {
            super(RegisterService.class.getName());
        }

        @Override
        public void onHandleIntent(@Nullable Intent intent) {
            int level = ErrorCodes.LEVEL;
            synchronized (lock) {
                if (registering) {
                    return;
                }
                // Claimed before the lock is released, so the flag is already set by the time any
                // other thread can check it.
                registering = true;
            }
            // Any exception thrown here, including a NullPointerException when the intent is null,
            // is reported as result 1; on normal returns registerDevice has already reported its
            // own result.
            try {
                TokenRegistrar tokenRegistrar = new TokenRegistrar(this,
                        intent.getStringExtra("dcmId"));
                tokenRegistrar.registerDevice();
            }
            catch (Exception e) {
                ((PsnsRegisterTask.Callback) callback).onResult(1);
                e.toString();
                level = ErrorCodes.LEVEL;
            }
            // Cleared after the run, whether it returned normally or ended in a caught exception,
            // so the next start intent can register again.
            synchronized (lock) {
                registering = false;
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            int level = ErrorCodes.LEVEL;
        }
    }

    @VisibleForTesting
    public static class TokenRegistrar {

        /**
         * Appended to the register URL and passed to authorization generation.
         */
        public final String dcmId;

        /**
         * Set to cancel a running registration.
         */
        public static boolean cancelled = false;

        /**
         * Used for the consent check, the notification-permission check and push initialization.
         */
        public Context context = null;

        @WorkerThread
        public TokenRegistrar(@NonNull Context context, @NonNull String dcmId) {
            this.dcmId = dcmId;
            this.context = context;
        }

        /**
         * Registers the push token of this device at the PSNS server.
         * @return true if the registration succeeded, false otherwise.
         */
        @WorkerThread
        public boolean registerDevice() {
            ((PsnsRegisterTask.Callback) callback).task.listener.onStart();

            Context pp = context;

            // Verify that confirmation message has been accepted first.
            if (NotificationStore.isConfirmed(pp) == false) {
                ((PsnsRegisterTask.Callback) callback).onResult(2);
                return false;
            }

            // Permission needs to be enabled in settings
            if (NotificationManagerCompat.from(pp).areNotificationsEnabled() == false) {
                ((PsnsRegisterTask.Callback) callback).onResult(4);
                return false;
            }

            // Get push token
            String pushToken = null;
            try {
                // Push initialization has to succeed before a token can be read; any exception
                // ends the run with result 1.
                PushInitializer.initialize(context);
            }
            catch (Exception e) {
                e.toString();

                ((PsnsRegisterTask.Callback) callback).onResult(1);
                return false;
            }

            // Polls for the token up to eight times (tokenRetry 0 through 7), sleeping 2 seconds
            // after each null. A token that never arrives therefore costs about 16 seconds before
            // result 1. Cancellation is only noticed between attempts.
            for (int tokenRetry = 0; tokenRetry <= 7; ++tokenRetry) {
                pushToken = FirebaseInstanceId.getInstance().getToken();

                if (pushToken != null) {
                    break;
                }

                // We do have a cancel request to honor.
                if (cancelled) {
                    ((PsnsRegisterTask.Callback) callback).onResult(3);
                    return false;
                }

                // An interrupt during the pause counts as failure, not cancellation, and reports
                // result 1.
                try {
                    Thread.sleep(2 * 1000);
                }
                catch (InterruptedException e) {
                    ((PsnsRegisterTask.Callback) callback).onResult(1);
                    return false;
                }
            }

            if (pushToken == null) {
                ((PsnsRegisterTask.Callback) callback).onResult(1);
                return false;
            }

            // We do have a cancel request to honor.
            if (cancelled) {
                ((PsnsRegisterTask.Callback) callback).onResult(3);
                return false;
            }

            // Generate Authorization information.
            final String date_header = "" +
                    "EEE, d MMM yyyy HH:mm:ss ";
            // English locale keeps day and month names independent of the device language, and the
            // GMT zone fixes the clock. The pattern ends in a space, so appending GMT yields a
            // weekday, day, month, year, time and then GMT.
            SimpleDateFormat gmtFormat = new SimpleDateFormat(date_header, Locale.ENGLISH);
            gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date calendar = new Date();
            String date = gmtFormat.format(calendar);
            String gmtTimestamp = gmtFormat.format(calendar) + "GMT";
            StringBuilder nonceBuilder = new StringBuilder();
            Random random = new Random();
            // Builds a 32-character nonce, drawing each character uniformly from
            // NotificationStore.NONCE_CHARS with java.util.Random.
            for (int i = 0; i < 32; i++) {
                nonceBuilder.append(NotificationStore.NONCE_CHARS[random.nextInt(NotificationStore.NONCE_CHARS.length)]);
            }
            String nonce = nonceBuilder.toString();

            if (nonce == null) {
                ((PsnsRegisterTask.Callback) callback).onResult(1);
                return false;
            }

            String authorization = null;

            // Attempt to generate authorization information.
            for (int authRetry = 0; authRetry <= 2; ++authRetry) {
                // Up to three attempts (authRetry 0 to 2) with a 2-second pause after each null.
                // Every attempt reuses the same nonce and timestamp, so a later retry still
                // carries the time taken before the first one.
                authorization = AuthorizationGenerator.generate(PsnsServerInfo.AUTH_KEY, dcmId, nonce, gmtTimestamp, false);

                if (authorization != null) {
                    break;
                }

                // We do have a cancel request to honor.
                if (cancelled) {
                    ((PsnsRegisterTask.Callback) callback).onResult(3);
                    return false;
                }

                try {
                    Thread.sleep(2 * 1000);
                }
                catch (InterruptedException e) {
                    ((PsnsRegisterTask.Callback) callback).onResult(1);
                    return false;
                }
            }

            if (authorization == null) {
                ((PsnsRegisterTask.Callback) callback).onResult(1);
                return false;
            }

            // We do have a cancel request to honor.
            if (cancelled) {
                ((PsnsRegisterTask.Callback) callback).onResult(3);
                return false;
            }

            // Pass in Authorization info and device identifiers; get status.
            String encResult = null;

            // dcmId is appended directly with no separator inserted between it and REGISTER_URL.
            String psns_url = new StringBuilder().append(PsnsServerInfo.REGISTER_URL).append(dcmId).toString();

            // Attempt to register via PSNS server.
            for (int registerRetry = 0; registerRetry <= 2; ++registerRetry) {
                // A new connection and output stream are created for each attempt, and both are
                // released after the try block whatever the outcome.
                HttpsURLConnection urlConnection = null;
                DataOutputStream output = null;

                try {
                    // The body is the JSON object with deviceToken and os fields. It is encoded to
                    // UTF-8 and then Base64, and those encoded bytes are what gets sent.
                    // Base64.DEFAULT wraps lines and ends with a newline.
                    StringBuilder stringBuilder = new StringBuilder().append("{\"deviceToken\":\"")
                            .append(pushToken).append("\",\"os\":\"Android\"}");

                    byte[] encrypt = stringBuilder.toString().getBytes("UTF-8");
                    encrypt = Base64.encode(encrypt, Base64.DEFAULT);

                    // TLSv1.2 context initialised with the default key managers, trust managers
                    // and random source, used only for this connection.
                    SSLContext sslcontext = SSLContext.getInstance("TLSv1.2");

                    sslcontext.init(null, null, null);
                    SSLSocketFactory NoSSLv3Factory = sslcontext.getSocketFactory();

                    urlConnection = (HttpsURLConnection) new URL(psns_url).openConnection();

                    urlConnection.setSSLSocketFactory(NoSSLv3Factory);

                    urlConnection.setRequestMethod("PUT");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    // The fixed length must equal the encoded byte count, because exactly
                    // encrypt.length bytes are written below.
                    urlConnection.setFixedLengthStreamingMode(encrypt.length);
                    urlConnection.setRequestProperty("Content-Type",
                            "text/plain;charset=UTF-8");
                    urlConnection.setRequestProperty("Authorization",
                            authorization);
                    urlConnection.setRequestProperty("App-Id", "CPIS");
                    // Only connecting has a timeout here; reading the response uses the
                    // connection's default.
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.connect();

                    urlConnection.toString();
                    urlConnection.getRequestProperty("Content-Type");
                    urlConnection.getRequestProperty("Authorization");
                    urlConnection.getRequestProperty("App-Id");

                    output = new DataOutputStream(urlConnection.getOutputStream());
                    output.write(encrypt);
                    output.flush();

                    int result = urlConnection.getResponseCode();

                    // An attempt succeeds only on HTTP 200 with a JSON body whose result field is
                    // exactly success. Any other status, body, parse error or exception leaves
                    // encResult null, which leads to another attempt.
                    if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                        InputStream inputStream = urlConnection.getInputStream();
                        StringBuffer buffer = new StringBuffer();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line);
                        }
                        encResult = new JSONObject(buffer.toString()).getString("result");

                        if (!"success".equals(encResult)) {
                            encResult = null;
                        }
                    } else {
                        encResult = null;
                    }
                } catch (Exception e) {
                    encResult = null;
                }

                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ignored) {
                    // A failed close counts as a failed attempt.
                    encResult = null;
                }

                // Disconnecting on every attempt means no socket is held open across the 2-second
                // pause before the next try.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

                if (encResult != null) {
                    break;
                }

                // We do have a cancel request to honor.
                if (cancelled) {
                    ((PsnsRegisterTask.Callback) callback).onResult(3);
                    return false;
                }

                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    ((PsnsRegisterTask.Callback) callback).onResult(1);
                    return false;
                }
            }

            // After three failed attempts (registerRetry 0 to 2) the run ends with result 1. A
            // cancel request seen after a successful PUT still reports 3 and returns false, even
            // though the server accepted the token.
            if (encResult == null) {
                ((PsnsRegisterTask.Callback) callback).onResult(1);
                return false;
            }

            // We do have a cancel request to honor.
            if (cancelled) {
                ((PsnsRegisterTask.Callback) callback).onResult(3);
                return false;
            }

            ((PsnsRegisterTask.Callback) callback).onResult(0);
            // Result 0 is reached only when every phase passed and no cancel was requested.
            return true;
        }
    }
}
