/*
 * Static logging helper that filters messages by a level read from the connect settings and sends
 * them to Logcat under one tag. At debug level it also appends each message, with a timestamp and
 * any stack trace, to a log file. It can also dump JSON responses into separate timestamped files.
 * init must run first: until then the level and paths stay null, so no file output happens and
 * debug and info calls return 0.
 */
package jp.co.fenrovex.libccs;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

class LogUtil {
    private static final String TAG = "LibCCS";
    /**
     * Null until init runs; a null level fails every equality test, so e still logs to Logcat
     * while d and i return 0.
     */
    private static LibCCS.LogLevel level;
    private static String logDirPath;
    private static String logFilePath;
    public LogUtil() {}
    public static int d(String msg) {
        // Debug messages pass only at LogLevelDebug; the return value is the Logcat call's result,
        // or 0 when filtered.
        if (level != LibCCS.LogLevel.LogLevelDebug) {
            return 0;
        }
        outputLogToFile(msg, null);
        return Log.d(TAG, msg);
    }
    public static int e(String msg) {
        // Errors pass at every level except LogLevelNone, but the file copy inside outputLogToFile
        // is still written only at debug level.
        if (level == LibCCS.LogLevel.LogLevelNone) {
            return 0;
        }
        outputLogToFile(msg, null);
        return Log.e(TAG, msg);
    }
    public static int e(String msg, Throwable t) {
        if (level == LibCCS.LogLevel.LogLevelNone) {
            return 0;
        }
        outputLogToFile(msg, t);
        return Log.e(TAG, msg, t);
    }
    public static int i(String msg) {
        // Info is suppressed at None and Error, so it shows at any other level, including Debug.
        if (level == LibCCS.LogLevel.LogLevelNone ||
            level == LibCCS.LogLevel.LogLevelError) {
            return 0;
        }
        outputLogToFile(msg, null);
        return Log.i(TAG, msg);
    }
    /**
     * Writes the JSON into its own file named by the current second plus basename, e.g.
     * "2020-01-02-03-04-05-foo.json"; two calls in the same second with the same basename append
     * to one file. Write errors are swallowed.
     */
    public static void response(String basename, JSONObject content) {
        if (level != LibCCS.LogLevel.LogLevelDebug) {
            return;
        }
        if (logDirPath == null) {
            return;
        }
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.JAPANESE);
        StringBuilder filename = new StringBuilder(dateFormat.format(date));
        filename.append("-").append(basename);
        String path = logDirPath + "/" + filename;
        File file = new File(path);
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
            bw.write(content.toString());
            bw.flush();
        } catch (Exception e) {

        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e) {

                }
            }
        }
    }

    private static String formatDate(String format, long time) {
        SimpleDateFormat dataFormat = new SimpleDateFormat(format, Locale.JAPANESE);
        Date date = new Date(time);
        return dataFormat.format(date);
    }

    /**
     * Copies the log level and directory from the shared instance's connect settings; with a null
     * directory, logFilePath keeps its earlier value.
     */
    public static void init() {
        LibCCS.ConnectSettings settings =
                ((LibCCSImpl) LibCCS.getInstance()).getConnectSettings();
        level = settings.getLogLevel();
        logDirPath = settings.getLogPath();
        if (logDirPath != null) {
            StringBuilder filename = new StringBuilder();
            logFilePath =filename.append(logDirPath).append("/libccs.log").toString();
        }
    }
    /**
     * Appends one timestamped line and, for a throwable, its toString and one line per stack
     * frame; any I/O failure is silently dropped.
     */
    private static void outputLogToFile(String log, Throwable t) {
        if (level != LibCCS.LogLevel.LogLevelDebug) {
            return;
        }
        if (logFilePath == null) {
            return;
        }
        Date date = new Date();
        StringBuilder logBuffer = new StringBuilder(formatDate("yyyy/MM/dd HH:mm:ss", date.getTime()));
        logBuffer.append(" ").append(log).append("\n");
        if (t != null) {
            logBuffer.append(t.toString()).append("\n");
            StackTraceElement[] traces = t.getStackTrace();
            for (StackTraceElement trace : traces) {
                logBuffer.append(trace.toString()).append("\n");
            }
        }
        File file = new File(logFilePath);
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
            bw.write(logBuffer.toString());
            bw.flush();
        } catch (Exception e) {

        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e) {

                }
            }
        }
    }
}
