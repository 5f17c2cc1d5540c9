/*
 * Registers the device for push notifications. RegisterService takes a dcmId from its intent and
 * runs PushRegistration.register, which checks network and notification settings, fetches a
 * Firebase messaging token, requests an access token from PsnsTokenClient, then PUTs the
 * Base64-encoded token JSON to the dmc-app URL, retrying each stage after 2-second pauses. Results
 * reach the static PsnsRegister.callback as codes, so it must be set before the service runs. The
 * static registering flag, guarded by lock, turns away an intent while a registration is in
 * progress, and the static cancelled flag is polled between retries.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.model.application;

import android.app.IntentService;
import android.content.Intent;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import com.google.firebase.FirebaseApp;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import app.printer.notify.NotificationHelper;
import app.printer.notify.PsnsTokenClient;
import app.printer.notify.PsnsUrls;

import org.json.JSONObject;

import app.printer.select3.PsnsRegisterPresenter;

import com.google.android.gms.tasks.Tasks;

public final class PsnsRegister {

    public static Intent intent = null;
    /**
     * Must be assigned before RegisterService runs: register and the service's catch block call it
     * directly for every result.
     */
    public static PsnsRegisterPresenter.RegisterCallback callback = null;
    /**
     * True while a registration runs; read and written only while holding lock.
     */
    public static boolean registering = false;
    public static final Object lock = new Object();

    public static class RegisterService extends IntentService {
        public RegisterService() {
            super(RegisterService.class.getName());
        }

        @Override
        public final void onHandleIntent(@Nullable final Intent intent) {
            // Test-and-set under lock: a second call arriving while the flag is set returns at
            // once and reports nothing to the callback.
            synchronized (lock) {
                if (registering) {
                    return;
                }
                registering = true;
            }

            // Any exception from building or running the registration, including a null intent, is
            // reported as code 1.
            try {
                final PushRegistration registration = new PushRegistration(
                        this,
                        intent.getStringExtra("dcmId")
                );
                registration.register();
            } catch (final Exception e) {
                PsnsRegister.callback.handleResult(1);
                e.toString();
            }

            // Cleared after success and failure alike, since exceptions are caught above, so the
            // next intent can register again.
            synchronized (lock) {
                registering = false;
            }
        }
    }

    @VisibleForTesting
    public static final class PushRegistration {
        /**
         * Shared by all registrations; register reads it only between attempts and after each
         * stage, so a cancel takes effect after the current blocking wait ends.
         */
        public static boolean cancelled = false;

        @NonNull
        public final String dcmId;
        @NonNull
        public final RegisterService service;

        @WorkerThread
        public PushRegistration(@NonNull final RegisterService service, @NonNull final String dcmId) {
            this.dcmId = dcmId;
            this.service = service;
        }

        // Result codes: 0 success, 1 error, 2 no network, 3 cancelled, 4 notifications disabled
        @WorkerThread
        public final void register() {
            // Runs before every check, so even an early code 2 or 4 result follows this reset of
            // the owner view's actions.
            PsnsRegister.callback.getOwner().view.resetActions();

            // network check
            if (!NotificationHelper.isNetworkConnected(service)) {
                PsnsRegister.callback.handleResult(2);
                return;
            }

            if (!NotificationManagerCompat.from(service).areNotificationsEnabled()) {
                // notifications are disabled at system level
                PsnsRegister.callback.handleResult(4);
                return;
            }

            // FCM Instance ID
            String fcmToken = null;
            try {
                FirebaseApp.initializeApp(service);
            } catch (final Exception e) {
                e.toString();
                PsnsRegister.callback.handleResult(1);
                return;
            }

            // Eight attempts (i = 0 to 7), each blocking up to 60 s on the token task; a null
            // token or exception waits 2 s and retries, so the worst case is 8 × (60 + 2) = 496 s
            // before code 1.
            for (int i = 0; i <= 7; i++) {
                try {
                    final Task<String> tokenGenTask = FirebaseMessaging.getInstance().getToken();
                    fcmToken = Tasks.await(tokenGenTask, 60000L, TimeUnit.MILLISECONDS);
                } catch (final Exception e) {
                    e.toString();
                    fcmToken = null;
                }
                if (fcmToken != null) {
                    break;
                }
                if (cancelled) {
                    PsnsRegister.callback.handleResult(3);
                    return;
                }
                // wait 2 seconds
                try {
                    Thread.sleep(2000);
                } catch (final InterruptedException e) {
                    PsnsRegister.callback.handleResult(1);
                    return;
                }
            }

            if (fcmToken == null) {
                PsnsRegister.callback.handleResult(1);
                return;
            }
            if (cancelled) {
                PsnsRegister.callback.handleResult(3);
                return;
            }

            // dcm id
            String dcmId = this.dcmId;

            // date
            final DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss ", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            final Date now = new Date();
            dateFormat.format(now);
            final String date = dateFormat.format(now) + "GMT";

            // nonce
            final StringBuilder nonceBuilder = new StringBuilder();
            // 32 characters, each picked uniformly by SecureRandom from indices 0 to 35 of
            // NotificationHelper.alphabet, which therefore needs at least 36 entries.
            final Random random = new SecureRandom();
            for (int i = 0; i < 32; i++) {
                final int idx = random.nextInt(36);
                nonceBuilder.append(NotificationHelper.alphabet[idx]);
            }
            final String nonce = nonceBuilder.toString();
            if (nonce == null) {
                PsnsRegister.callback.handleResult(1);
                return;
            }

            // access token
            String token = null;
            // Three attempts with 2-second pauses; the same nonce and date are sent on every
            // retry.
            for (int i = 0; i <= 2; i++) {
                token = PsnsTokenClient.requestAccessToken(
                        PsnsUrls.tokenUrl,
                        dcmId,
                        nonce,
                        date,
                        false
                );
                if (token != null) {
                    break;
                }
                if (cancelled) {
                    PsnsRegister.callback.handleResult(3);
                    return;
                }
                // wait 2 seconds
                try {
                    Thread.sleep(2000);
                } catch (final InterruptedException e) {
                    PsnsRegister.callback.handleResult(1);
                    return;
                }
            }
            if (token == null) {
                PsnsRegister.callback.handleResult(1);
                return;
            }
            if (cancelled) {
                PsnsRegister.callback.handleResult(3);
                return;
            }

            // send registration to dmc-app
            String serialNumber = null;
            final String uri = androidx.compose.runtime.changelist.PairConcat.concat(PsnsUrls.dmcAppUrl, dcmId);
            // Three PUT attempts, each with its own connection, TLS context and body, released in
            // the finally block before the retry decision.
            for (int i = 0; i <= 2; i++) {
                HttpsURLConnection connection = null;
                DataOutputStream stream = null;
                try {
                    String json = "{" +
                                  "\"deviceToken\":\"" + fcmToken + "\"," +
                                  "\"os\":\"Android\"" +
                                  "}";
                    // Base64.DEFAULT inserts line breaks into longer output; the fixed-length
                    // streaming mode below takes its size from the encoded buffer, not the JSON.
                    byte[] buffer = Base64.encode(json.getBytes("UTF-8"), Base64.DEFAULT);

                    // init with nulls uses the platform's default key managers, trust managers and
                    // random source; the resulting factory applies to this connection only.
                    SSLContext tlsContext = SSLContext.getInstance("TLSv1.2");
                    tlsContext.init(null, null, null);
                    SSLSocketFactory factory = tlsContext.getSocketFactory();

                    connection = (HttpsURLConnection) new URL(uri).openConnection();
                    connection.setSSLSocketFactory(factory);
                    connection.setRequestMethod("PUT");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(buffer.length);
                    connection.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
                    // The access token from the previous stage is sent unchanged as the
                    // Authorization value.
                    connection.setRequestProperty("Authorization", token);
                    connection.setRequestProperty("App-Id", "YOUR_APP_ID");
                    // Up to 5 s to connect and 60 s for each read, including the response read
                    // below.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(60000);
                    connection.connect();

                    connection.toString();
                    connection.getRequestProperty("Content-Type");
                    connection.getRequestProperty("Authorization");
                    connection.getRequestProperty("App-Id");

                    stream = new DataOutputStream(connection.getOutputStream());
                    stream.write(buffer);
                    stream.flush();

                    connection.getResponseCode();

                    // An attempt counts only on HTTP 200 with a JSON body whose result is
                    // "success"; serialNumber then holds that string, while any other status, body
                    // or exception leaves it null and leads to a retry.
                    if (connection.getResponseCode() == 200) {
                        final StringBuffer response = new StringBuffer();
                        final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }

                        final JSONObject result = new JSONObject(String.valueOf(response));
                        serialNumber = result.getString("result");
                        if (!"success".equals(serialNumber)) {
                            serialNumber = null;
                        }
                    } else {
                        serialNumber = null;
                    }
                } catch (final Exception e) {
                    serialNumber = null;
                } finally {
                    // A close failure also marks the attempt as failed, even after a successful
                    // response.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (final IOException e) {
                            serialNumber = null;
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                if (serialNumber != null) {
                    break;
                }
                if (cancelled) {
                    PsnsRegister.callback.handleResult(3);
                    return;
                }
                // wait 2 seconds
                try {
                    Thread.sleep(2000);
                } catch (final InterruptedException e) {
                    PsnsRegister.callback.handleResult(1);
                    return;
                }
            }
            // Null here only after all three PUT attempts failed.
            if (serialNumber == null) {
                PsnsRegister.callback.handleResult(1);
                return;
            }
            if (cancelled) {
                PsnsRegister.callback.handleResult(3);
                return;
            }

            // Code 0 only after all three stages succeeded with no cancellation seen at their
            // checks.
            PsnsRegister.callback.handleResult(0);
        }
    }
}
