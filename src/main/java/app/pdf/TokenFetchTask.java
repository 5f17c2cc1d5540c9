/*
 * Runs the second step of a conversion run: it fetches an access token in the background. On the
 * main thread it then builds a fresh document converter from the token, a derived encryption key,
 * timeouts, the user agent and a new download directory. It attaches the upload and download
 * listeners and starts uploading the session's file. On failure at any step it stops the progress
 * watchdog, sends the generic error text to the status listener and logs a CorrectingError screen
 * view. After a successful upload call, UploadListener and DownloadListener callbacks drive the
 * run.
 */
package app.pdf;

import app.valmevex.ResponseMapper;
import app.media.AppStorage;
import app.media.PrinterNameUtil;
import app.analytics.AnalyticsLogger;
import text.StringFormatter;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.HashMap;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.oip.android.cnps.dc.CNPSDocumentConverter;
import jp.co.fenrovex.oip.android.opal.mobileatp.ATPCAMSConnectSetting;
import jp.co.fenrovex.oip.android.opal.mobileatp.ATPMobileATP;
import jp.co.fenrovex.oip.android.opal.mobileatp.token.ATPResultAccessToken;

public final class TokenFetchTask extends AsyncTask<Void, Void, ATPResultAccessToken> {
    public Context context;
    public TokenCallback callback;

    public static class TokenCallbackBase {
    }

    @Override
    public final ATPResultAccessToken doInBackground(Void... params) {
        String[] scopes = {
                "oip.prt.AppPrint", null
        };
        // Same connection settings as device registration, so both requests share credentials and
        // user agent.
        ATPCAMSConnectSetting setting = new ATPCAMSConnectSetting(
                3, 5000L,
                10000, 20000,
                ConversionSession.buildUserAgent(),
                ConversionSession.clientId, ConversionSession.clientSecret);
        ATPMobileATP atp = new ATPMobileATP(setting);
        // The realm passed here matches the one used at registration.
        return atp.getAccessToken(scopes, context.getApplicationContext(),
                "/oip/prt.AppPrint", null);
    }

    @Override
    public final void onPostExecute(ATPResultAccessToken result) {
        TokenCallback cb = callback;
        if (cb != null) {
            RegistrationCallback registration = cb.registrationCallback;
            ConversionSession s = registration.session;
            // The token answer counts as activity, so the watchdog's clock restarts.
            if (s.progressTracker != null) {
                s.progressTracker.attachListener(s.statusListener);
            }
            ConversionSession s2 = registration.session;
            // A cancelled session stops here without reporting or building a converter.
            if (!s2.cancelled) {
                s2.progress = 8;
                if (s2.statusListener != null) {
                    String msg;
                    // Unlike registration, 805 maps to the same text that getErrorString uses for
                    // code 201.
                    if (result.getResultCode() == 0) {
                        msg = "";
                    } else if (result.getResultCode() == 805) {
                        msg = s2.context.getString(R.string.token_fetch_task_message);
                    } else {
                        msg = s2.context.getString(R.string.token_fetch_task_message_5cf);
                        AnalyticsLogger.logScreenView("CorrectingError");
                    }
                    s2.statusListener.onStatus(0, msg, false);
                }
                // Any non-zero code stops the watchdog and ends the run.
                if (result.getResultCode() != 0) {
                    if (s2.progressTracker != null) {
                        s2.progressTracker.cancelTimer();
                        s2.progressTracker = null;
                    }
                } else {
                    String token = result.getAccessToken();
                    if (token != null) {
                        if (s2.progressTracker != null) {
                            // Upload becomes the stage the watchdog reports to.
                            s2.progressTracker.attachListener(s2.uploadStatusListener);
                        }
                        if (s2.converter != null) {
                            s2.converter = null;
                        }
                        // Per-run counters are reset, so a reused session starts from file 1 with
                        // no completed downloads.
                        s2.progressTimer = null;
                        s2.currentFileIndex = 0;
                        s2.completedCount = 0;
                        s2.converter = new CNPSDocumentConverter();
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("AuthorizationToken", token);
                        String encryptionKey;
                        // The key is always 16 characters: either the token's last 16 characters,
                        // or the token right-padded with '0'. For example, "abc" becomes
                        // "abc0000000000000", and a 20-character token keeps characters 5 to 20.
                        if (token.length() > 16) {
                            encryptionKey = token.substring(
                                    token.length() - 16, token.length());
                        } else {
                            StringBuilder padding = new StringBuilder();
                            for (int i = token.length(); i < 16; i++) {
                                padding.append("0");
                            }
                            encryptionKey = token.concat(padding.toString());
                        }
                        s2.encryptionKey = encryptionKey;
                        params.put("EncryptionKey", encryptionKey);
                        params.put("MaxConnectionCount", 2);
                        ResponseMapper.putPair(5000, params, "ConnectionTimeout", 5000, "ReadTimeout");
                        ResponseMapper.putPair(5, params, "RetryCount", 2, "RetryMinInterval");
                        params.put("RetryMaxInterval", 30);
                        String userAgent = ConversionSession.buildUserAgent();
                        // The converter gets the same user agent as the authorization requests.
                        params.put("UserAgent", userAgent);
                        // The millisecond timestamp gives each run its own download directory
                        // under baseDir.
                        String dlPath = AppStorage.baseDir
                                + "/" + System.currentTimeMillis();
                        s2.downloadPath = dlPath;
                        // A null result takes the error path, ending the run before the converter
                        // is initialized.
                        if (PrinterNameUtil.ensureDirectory(dlPath, false) == null) {
                            if (s2.progressTracker != null) {
                                s2.progressTracker.cancelTimer();
                                s2.progressTracker = null;
                            }
                            s2.statusListener.onStatus(0,
                                    s2.context.getString(R.string.token_fetch_task_message_5cf), false);
                            AnalyticsLogger.logScreenView("CorrectingError");
                        } else {
                            // Added only after the directory check succeeds, so the converter is
                            // given a directory that exists.
                            params.put("DownloadDataPath", s2.downloadPath);
                            params.put("ServerName", ConversionSession.serverName);
                            boolean initialized = false;
                            try {
                                // A non-zero init code is turned into an exception so it shares
                                // the catch block's error handling.
                                int ret = s2.converter.initialize(params);
                                if (ret != 0) {
                                    throw new Exception("init error:" + ret);
                                }
                                initialized = true;
                            } catch (Exception e) {
                                e.toString();
                                if (s2.progressTracker != null) {
                                    s2.progressTracker.cancelTimer();
                                    s2.progressTracker = null;
                                }
                                s2.statusListener.onStatus(0,
                                        s2.context.getString(R.string.token_fetch_task_message_5cf), false);
                                AnalyticsLogger.logScreenView("CorrectingError");
                            }
                            // Upload is attempted only after a successful initialize.
                            if (initialized) {
                                try {
                                    if (s2.converter == null) {
                                        throw new Exception("not init yet.");
                                    }
                                    // Both listeners are attached before upload is called, so they
                                    // are in place for its callbacks.
                                    s2.converter.setUploadListener(new UploadListener(s2));
                                    s2.converter.setDownloadListener(new DownloadListener(s2));
                                    HashMap<String, Object> uploadParams = new HashMap<>();
                                    File uploadFile = new File(s2.uploadFilePath);
                                    // A missing source file takes the error path instead of
                                    // reaching the converter.
                                    if (!uploadFile.exists()) {
                                        throw new Exception("not find the upload file.");
                                    }
                                    uploadParams.put("UploadDocumentFilePath", s2.uploadFilePath);
                                    uploadFile.length();
                                    // An unsupported extension throws here and lands in the catch
                                    // below.
                                    int format = ConversionSession.getDocumentFormatCode(s2.uploadFilePath);
                                    uploadParams.put("UploadDocumentType", format);
                                    // The template loaded under the name printticket is formatted
                                    // with jobName as its only argument.
                                    uploadParams.put("PrintTicket",
                                            String.format(StringFormatter.loadTemplate(s2.context, "printticket"), s2.jobName));
                                    int ret;
                                    try {
                                        ret = s2.converter.upload(uploadParams);
                                    } catch (OutOfMemoryError oom) {
                                        oom.toString();
                                        ret = 300;
                                    }
                                    if (ret != 0) {
                                        throw new Exception("error:" + ret);
                                    }
                                } catch (Exception e) {
                                    e.toString();
                                    if (s2.progressTracker != null) {
                                        s2.progressTracker.cancelTimer();
                                        s2.progressTracker = null;
                                    }
                                    s2.statusListener.onStatus(0,
                                            s2.context.getString(R.string.token_fetch_task_message_5cf), false);
                                    AnalyticsLogger.logScreenView("CorrectingError");
                                }
                            }
                        }
                    } else {
                        // A success code without a token is reported as the generic error.
                        s2.statusListener.onStatus(0,
                                s2.context.getString(R.string.token_fetch_task_message_5cf), false);
                        AnalyticsLogger.logScreenView("CorrectingError");
                    }
                }
            }
            // Cleared so a repeated delivery does nothing.
            callback = null;
        }
    }
}
