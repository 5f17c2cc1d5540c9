/*
 * Holds the mutable state of one document conversion run, shared by the registration and token
 * tasks and the upload and download listeners. That state is the converter, stage listeners,
 * progress figures, timers, result URIs and the cancel flag. The nested ProgressTimer is a
 * watchdog: TimeoutCheckTask polls it every two seconds, and each stage resets it through
 * attachListener whenever it reports activity. Static helpers build the user agent sent with every
 * request, map a file extension to the converter's format code, and turn result or error codes
 * into user-facing strings.
 */
package app.pdf;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.oip.android.cnps.dc.CNPSDocumentConverter;
import jp.co.fenrovex.oip.android.opal.mobileatp.ATPResult;

import app.analytics.AnalyticsLogger;
import config.AppInfo;
import app.media.MediaFiles;

public final class ConversionSession {

    /**
     * Shared by all sessions; TokenFetchTask passes it to the converter as ServerName.
     */
    public static String serverName;

    /**
     * Passed, together with clientSecret, into the connection settings of both the registration
     * and the token request.
     */
    public static String clientId;

    public static String clientSecret;

    public CNPSDocumentConverter converter;

    public String downloadPath;

    /**
     * Number of converted files reported by uploadEnd; it sizes fileProgress and, lazily,
     * resultUris.
     */
    public int fileCount;

    /**
     * One-based index driven by the download loop in uploadEnd.
     */
    public int currentFileIndex;

    /**
     * Overall percent: 5 after registration, 8 after the token, up to 35 during upload, crept
     * toward 49 by ProgressTimerTask, then 50 to 100 during download.
     */
    public double progress;

    /**
     * Ticker running ProgressTimerTask between the end of upload and the first download callback,
     * which cancels it.
     */
    public Timer progressTimer;

    /**
     * Incremented on each downloadEnd; the run is complete when it equals fileCount.
     */
    public int completedCount;

    /**
     * 変換結果一覧URI保持。
     */
    public Uri[] resultUris = null;

    /**
     * for download
     */
    public double[] fileProgress;

    /**
     * キャンセルフラグ。
     */
    public boolean cancelled;

    public Context context = null;

    public Uri sourceUri;

    /**
     * Local file being uploaded; its extension picks the format code, and DownloadListener deletes
     * it after a file ends.
     */
    public String uploadFilePath;

    public String jobName;

    public StatusListener dialogListener;

    /**
     * Receives the registration and token stage reports.
     */
    public StatusListener statusListener = null;

    public StatusListener uploadStatusListener;

    public StatusListener downloadStatusListener;

    /**
     * 16-character key derived from the access token in TokenFetchTask.
     */
    public String encryptionKey;

    /**
     * Inactivity limit that ProgressTimer copies on every attachListener call.
     */
    public long timeoutMillis;

    /**
     * Written into the tracker by uploadEnd so the wait for server-side conversion gets its own
     * limit.
     */
    public long conversionTimeoutMillis;

    public ProgressTimer progressTracker = null;

    /**
     * Watchdog that reports a timeout message when no stage has called attachListener for longer
     * than timeoutMillis; creating one starts its timer at once.
     */
    public final class ProgressTimer {
        public long lastUpdateTime;
        public Timer timer;
        public long timeoutMillis;
        public StatusListener listener;

        public ProgressTimer(StatusListener listener, String timeoutMessage) {
            timer = null;
            timeoutMillis = ConversionSession.this.timeoutMillis;
            this.listener = null;
            attachListener(listener);
            // Daemon timer, so it does not keep the process alive; the first check runs
            // immediately, then every 2000 ms.
            timer = new Timer(true);
            // タイムアウト通知開始
            timer.scheduleAtFixedRate(new TimeoutCheckTask(this, timeoutMessage), 0L, 2000L);
        }

        /**
         * Safe to call repeatedly; nulling the field also tells TimeoutCheckTask the timer is
         * already stopped.
         */
        public final void cancelTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        /**
         * Routes future timeout reports to the current stage's listener and restarts the
         * inactivity clock. It also resets timeoutMillis to the session value, so a conversion
         * timeout set by uploadEnd lasts only until the next call.
         */
        public final void attachListener(StatusListener listener) {
            long timeout = ConversionSession.this.timeoutMillis;

            this.listener = listener;
            this.lastUpdateTime = System.currentTimeMillis();
            this.timeoutMillis = timeout;
        }
    }

    /**
     * Get result message for a registration result.
     */
    public static String getResultMessage(ConversionSession session, ATPResult result) {
        // Code 0 yields an empty string, meaning success. Code 805 has its own message. Any other
        // code gets the generic error text and logs a CorrectingError screen view.
        String msg;
        if (result.getResultCode() == 0) {
            msg = "";
        } else if (result.getResultCode() == 805) {
            msg = session.context.getString(R.string.result_handler2_message_5cb);
        } else {
            msg = session.context.getString(R.string.token_fetch_task_message_5cf);
            AnalyticsLogger.logScreenView("CorrectingError");
        }
        return msg;
    }

    /**
     * ユーザーエージェントを作成するメソッド。
     *
     * @return ユーザーエージェント。
     */
    @NonNull
    public static String buildUserAgent()
    {
        Context context = MyApplication.getAppContext();

        // ロケール取得.
        Configuration configuration = null;
        boolean hasConfiguration;
        try {
            // A missing application context or resources throws NullPointerException, caught so
            // that the default locale is used instead.
            configuration = context.getResources().getConfiguration();
            hasConfiguration = true;
        } catch (NullPointerException e) {
            hasConfiguration = false;
        }
        // Takes the first configured locale, whose toString (for example ja_JP) becomes the locale
        // part of the agent.
        Locale locale = hasConfiguration ? configuration.getLocales().get(0) : Locale.getDefault();
        String model = locale.toString();

        // タイムゾーン取得.
        String timeZone = TimeZone.getDefault().getID();
        // If either the locale string or the time zone ID is empty, the fixed default agent below
        // is returned instead.
        if (!"".equals(model) && !TextUtils.isEmpty(timeZone)) {
            // ユーザーエージェント作成.
            StringBuilder builder = new StringBuilder("PIXUS Print/");
            builder.append(AppInfo.getVersionName());
            builder.append("(Android ");
            // The OS release, a semicolon, the locale and a closing parenthesis are appended after
            // the version; the time zone ID follows.
            androidx.compose.ui.graphics.colorspace.FourPartAppender.append(builder, Build.VERSION.RELEASE, ";", model, ")");
            return builder.append(timeZone).toString();
        }

        return "PIXUS Print/default(Android\u3000default;default)default";
    }

    /**
     * ファイル名から文字列の拡張子を取り出してCNPS変換のフォーマットコードに変換する。
     *
     * @param fileName ファイル名称。
     * @return CNPS文書変換ライブラリのフォーマットコード
     * @throws Exception 引数が不正の場合、非対応フォーマットの場合に発生する。
     */
    public static int getDocumentFormatCode(String fileName)
            throws Exception {
        // Maps pdf, doc, docx, ppt, pptx, xls and xlsx to 1 through 7 in that order; for example
        // "Report.DOCX" gives 3. A missing extension or any other extension throws.
        int docCode;
        String afterComma;
        String ext = MediaFiles.getFileExtension(fileName);

        if (ext == null) {
            throw new Exception("not support format");
        }

        // Prefixing the dot and lowercasing lets the comparisons below match an extension in any
        // letter case.
        afterComma = ("." + ext).toLowerCase(Locale.getDefault());

        if (afterComma.equals(".pdf")) {
            docCode = 1;
        } else if (afterComma.equals(".doc")) {
            docCode = 2;
        } else if (afterComma.equals(".docx")) {
            docCode = 3;
        } else if (afterComma.equals(".ppt")) {
            docCode = 4;
        } else if (afterComma.equals(".pptx")) {
            docCode = 5;
        } else if (afterComma.equals(".xls")) {
            docCode = 6;
        } else if (afterComma.equals(".xlsx")) {
            docCode = 7;
        } else {
            throw new Exception("not support format");
        }

        return docCode;
    }

    /**
     * Convert server error code to user-friendly message.
     */
    public final String getErrorString(int errorCode) {
        // Maps converter result codes 0, 201, 303, 501 and 907 to specific texts, with 0 giving an
        // empty string. Any other code gets the generic error text and logs CorrectingError.
        // Requires context to be set.
        String msg;
        switch (errorCode) {
            case 0:
                msg = "";
                break;

            case 201:
                msg = context.getString(R.string.token_fetch_task_message);
                break;

            case 303:
                msg = context.getString(R.string.conversion_session_message_5cc);
                break;

            case 501:
                msg = context.getString(R.string.conversion_session_message_5ce);
                break;

            case 907:
                msg = context.getString(R.string.conversion_session_message);
                break;

            default:
                msg = context.getString(R.string.token_fetch_task_message_5cf);
                AnalyticsLogger.logScreenView("CorrectingError");
                break;
        }
        return msg;
    }
}
