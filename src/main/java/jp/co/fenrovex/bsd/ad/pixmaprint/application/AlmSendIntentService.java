/*
 * Uploads two kinds of locally stored usage data over HTTP from a background IntentService: an ALM
 * record file that is rebuilt into an Application XML element, RC4-encrypted and wrapped in a
 * request, and a directory of PLI payload files sent one by one. Each intent picks either or both
 * through the boolean extras key_alm and key_pli, and the handler runs while holding the
 * WifiDirectTracker "send_alm_via_internet" slot. SendTask is the stop path: under HttpSender.lock
 * it closes the streams and connections of the senders last published on AnalyticsEvent and
 * PrinterIdUtil and sets stopRequested. The handler checks that flag under the same lock before
 * creating each new sender, so no new sender is created once a stop has been recorded.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.application;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.NonNull;

import fileio.PrinterStatusChecker;

import alm.AlmRequestBuilder;
import alm.HttpSender;
import alm.RecordStore;
import alm.TimeUtil;
import alm.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import analytics.AnalyticsEvent;
import analytics.AppInfo;
import analytics.PrinterIdUtil;
import analytics.ScreenTracker;

import codec.ByteUtil;

import device.PrinterInfoLoader;

import sync.WifiDirectTracker;

/**
 * ALMのデータ送信IntentService
 */
public class AlmSendIntentService extends IntentService {

    /**
     * Carries no methods; onPostExecute only tests whether one is present before clearing
     * sendTask.
     */
    public interface SendCallback {
    }

    /**
     * Background stop task; startSending keeps at most one of these in the RUNNING state at a
     * time.
     */
    public static class SendTask extends AsyncTask<Void, Void, Void> {
        @NonNull
        public SendCallback callback;

        public SendTask(@NonNull SendCallback callback) {
            this.callback = callback;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Holding HttpSender.lock for the whole shutdown means the handler cannot publish a
            // new sender between the streams being closed and stopRequested being set.
            synchronized (HttpSender.lock) {

            AnalyticsEvent analyticsEvent = AnalyticsEvent.getInstance();
            HttpSender sender = analyticsEvent.sender;
            if (sender != null) {
                try {
                    // Output stream, input stream and connection are each handled on their own, so
                    // an IOException while closing one still lets the others be closed; such
                    // exceptions are ignored.
                    OutputStream os = sender.outputStream;
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                }
                try {
                    InputStream is = sender.inputStream;
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }

                HttpURLConnection connection = sender.connection;
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // The PLI sender is shut down the same way as the ALM sender above.
            PrinterIdUtil utility = PrinterIdUtil.getInstance();
            HttpSender sender2 = utility.sender;
            if (sender2 != null) {
                try {
                    OutputStream os = sender2.outputStream;
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                }
                try {
                    InputStream is = sender2.inputStream;
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }
                HttpURLConnection connection = sender2.connection;
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Set inside the lock, so any handler that takes the lock afterwards sees the stop and
            // creates no sender.
            stopRequested = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            SendCallback callback = this.callback;
            if (null != callback) {
                // Clearing the shared reference lets the next startSending call create a fresh
                // task.
                sendTask = null;
            }
        }
    }

    public static boolean stopRequested = false;
    public static SendTask sendTask;

    public AlmSendIntentService() {
        super("AlmSendIntentService");
    }

    public static void startSending() {
        // A new task starts when none exists or the previous one is no longer RUNNING, e.g.
        // PENDING or FINISHED; a call while one runs does nothing.
        if (sendTask == null || sendTask.getStatus() != AsyncTask.Status.RUNNING) {
            sendTask = new SendTask(new SendCallback() {
            });
            sendTask.execute();
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {

        // 送信処理の排他開始
        try {
            // Must be paired with the release at the end of the method; if the wait is interrupted
            // the intent is dropped before anything is sent.
            WifiDirectTracker.INSTANCE.acquire("send_alm_via_internet");
        } catch (InterruptedException e) {
            return;
        }

        // Both extras default to false, so an intent without them sends nothing.
        boolean isAlm = intent.getBooleanExtra("key_alm", false);
        boolean isPli = intent.getBooleanExtra("key_pli", false);

        if (!stopRequested && isAlm) {
            AnalyticsEvent analyticsEvent = AnalyticsEvent.getInstance();
            if (PrinterStatusChecker.isFileAvailable(analyticsEvent.filePath)) {
                RecordStore record = analyticsEvent.record;

                // These fields are written and saved before the file is read back below, so the
                // uploaded text includes the current app version, OS release, model and registered
                // printer count.
                record.putString("Version", AppInfo.getVersionName());
                record.putString("OsVersion", Build.VERSION.RELEASE);
                record.putString("Model", AnalyticsEvent.model);
                Context context = MyApplication.getAppContext();
                PrinterInfoLoader printerInfoLoader = new PrinterInfoLoader(context);
                record.putInt("RegPrinters", printerInfoLoader.getPrinterCount());
                record.save(analyticsEvent.filePath);

                // This one timestamp string serves as the cipher key source, the HttpSender
                // argument and the SendedTime value saved after a successful send.
                String guid = TimeUtil.getCurrentTime();
                String data = PrinterStatusChecker.readFile(analyticsEvent.filePath);
                String[] keys = AnalyticsEvent.removedTags;
                if (null != data) {
                    // Each listed tag is stripped in turn; a null tag or a null result from
                    // removeTag sets data to null, which skips the rest of the ALM upload.
                    for (String key : keys) {
                        if (key != null) {
                            data = XmlUtil.removeTag(data, key);
                            if (data == null) {
                                break;
                            }
                        } else {
                            data = null;
                            break;
                        }
                    }

                    if (data != null) {
                        final String TAG_APPLICATION = "Application";
                        final String TAG_GUID = "GUID";

                        // The Application element's content becomes the NAME attribute; if that
                        // content is missing, applicationXml stays null and nothing is sent.
                        String application = XmlUtil.extractTag(data, TAG_APPLICATION);
                        String contents = XmlUtil.getContent(application);
                        String applicationXml;
                        if (contents == null) {
                            applicationXml = null;
                        } else {
                            // After removing SendedTime, GUID and Application, the rest is treated
                            // as "&"-separated "name,value" pairs.
                            String event = XmlUtil.removeTag(data, "SendedTime");
                            event = XmlUtil.removeTag(event, TAG_GUID);
                            event = XmlUtil.removeTag(event, TAG_APPLICATION);
                            StringBuilder prmBuff = new StringBuilder();
                            // Example: "a,1&b,2" becomes "<a>1</a><b>2</b>"; an item with fewer
                            // than two columns, such as "c", is dropped and columns after the
                            // second are ignored.
                            String[] items = event.split("&", 0);
                            for (String item : items) {
                                String[] columns = item.split(",", 0);
                                if (2 <= columns.length) {
                                    prmBuff.append("<");
                                    prmBuff.append(columns[0]);
                                    prmBuff.append(">");
                                    prmBuff.append(columns[1]);
                                    prmBuff.append("</");
                                    prmBuff.append(columns[0]);
                                    prmBuff.append(">");
                                }
                            }
                            String tag = prmBuff.toString();
                            // The buffer is reused: the pairs just built are kept in tag and
                            // wrapped as <Application NAME="contents">tag</Application>.
                            prmBuff.delete(0, prmBuff.length());
                            prmBuff.append("<");
                            prmBuff.append(TAG_APPLICATION);
                            prmBuff.append(" NAME=\"");
                            prmBuff.append(contents);

                            prmBuff.append("\">");
                            prmBuff.append(tag);
                            prmBuff.append("</");
                            prmBuff.append(TAG_APPLICATION);
                            prmBuff.append(">");

                            applicationXml = prmBuff.toString();
                        }

                        String value;
                        if (applicationXml != null) {
                            // An empty or null key byte array gives no value, so nothing is sent.
                            byte[] binKey = ByteUtil.toBytes(guid);
                            if (null == binKey || binKey.length < 1) {
                                value = null;
                            } else {
                                SecretKeySpec key1 = new SecretKeySpec(binKey, "RC4");
                                String key = null;
                                try {
                                    Cipher c = Cipher.getInstance("RC4");
                                    c.init(Cipher.ENCRYPT_MODE, key1);
                                    // Any exception from the cipher or the UTF-8 encoding is
                                    // swallowed and leaves key null, which also cancels the send.
                                    byte[] bytes = c.doFinal(applicationXml.getBytes("UTF-8"));
                                    StringBuilder strBuff = new StringBuilder();
                                    for (byte b : bytes) {
                                        // Each byte becomes two hex digits: 0x0A gives "a", padded
                                        // to "0a", and -1 masked to 255 gives "ff"; the result is
                                        // upper-cased below, e.g. "0AFF".
                                        String temp = Integer.toHexString(b & 0xFF);
                                        if (temp.length() == 1) {
                                            strBuff.append('0');
                                            strBuff.append(temp);
                                        } else {
                                            strBuff.append(temp);
                                        }
                                    }

                                    key = strBuff.toString().toUpperCase();
                                } catch (Exception e) {
                                }

                                if (key != null) {
                                    // The request takes the GUID tag content from the cleaned
                                    // data; if that tag has no content, value stays null and
                                    // nothing is sent.
                                    value = XmlUtil.extractTag(data, TAG_GUID);
                                    value = XmlUtil.getContent(value);
                                    if (value != null) {
                                        value = AlmRequestBuilder.build(1, key, value, guid, "3103.0");
                                    }
                                } else {
                                    value = null;
                                }
                            }
                        } else {
                            value = null;
                        }

                        if (value != null) {
                            // データの送信開始
                            HttpSender sender;
                            // The new sender is published on AnalyticsEvent under the lock so a
                            // concurrent SendTask can find and close it.
                            synchronized (HttpSender.lock) {
                                sender = stopRequested ? null : new HttpSender(guid);
                                AnalyticsEvent.sender = sender;
                            }
                            // Only a successful send reports the printer count event and saves
                            // SendedTime; on failure the record is left without a new SendedTime.
                            if (sender != null && sender.send(value)) {
                                Context context1 = MyApplication.getAppContext();
                                PrinterInfoLoader printerInfoLoader1 = new PrinterInfoLoader(context1);
                                int count = printerInfoLoader1.getPrinterCount();
                                ScreenTracker.getInstance().sendEvent("RegPrinters", String.valueOf(count), 1);

                                RecordStore sentRecord = analyticsEvent.record;
                                sentRecord.putString("SendedTime", TimeUtil.formatTime(guid));
                                sentRecord.save(analyticsEvent.filePath);
                            }
                        }
                    }
                }
            }
        }

        PrinterIdUtil utility;

        if (!stopRequested && isPli) {
            utility = PrinterIdUtil.getInstance();
            // A PLI run that is already marked busy makes this intent skip the PLI upload.
            synchronized (PrinterIdUtil.lock) {
                if (PrinterIdUtil.busy) {
                    utility = null;
                }
            }

            if (utility != null) {
                String guid = TimeUtil.getCurrentTime();
                // PLI files are sent only when the span computed from the record file and the
                // current time is 30 or more.
                long span = TimeUtil.getElapsedDays(utility.filePath, guid);
                if (span < 30) {
                    utility = null;
                }

                if (utility != null) {
                    String dir = utility.sendDirectory; // 送信ファイル保存ディレクトリフルパス名
                    String[] files = null;
                    File dirFile = new File(dir);
                    // A missing directory or a failed listing leaves files null and skips the
                    // upload; an empty directory runs no loop and still records SendedTime below.
                    if (dirFile.exists()) {
                        files = dirFile.list(); // 送信ファイルリスト取得
                    }
                    if (files == null) {
                        utility = null;
                    }

                    if (utility != null) {
                        boolean error = false;
                        String fileName;
                        for (String subFile : files) {
                            // The path is built by plain concatenation, with no separator inserted
                            // between directory and file name.
                            fileName = utility.sendDirectory + subFile;
                            String payload = PrinterStatusChecker.readFile(fileName);
                            // An unreadable file stops the loop; files already sent stay deleted
                            // and the rest remain for a later run.
                            if (payload == null) {
                                error = true;
                                utility = null;
                                break;
                            }
                            Object sendLock = HttpSender.lock;
                            // start points just past the six-character <Date> tag: for
                            // "<Date>abc</Date>", start is 6, end is 9 and date is "abc".
                            int start = payload.indexOf("<Date>") + 6;
                            int end;
                            String date;
                            if (start >= 0 && (end = payload.indexOf("</Date>", start)) >= 0) {
                                date = payload.substring(start, end);
                            } else {
                                date = null;
                            }
                            HttpSender pliSender;
                            // The stop check and the publication of the new sender share one lock
                            // hold, matching SendTask's shutdown.
                            synchronized (sendLock) {
                                if (stopRequested) {
                                    error = true;
                                    utility = null;
                                    break;
                                }
                                pliSender = new HttpSender(date);
                                PrinterIdUtil.sender = pliSender;
                            }
                            // Each file is deleted only after its own successful send; the first
                            // failure breaks the loop, keeping that file and all later ones.
                            if (!pliSender.send(payload)) {
                                error = true;
                                utility = null;
                                break;
                            } else {
                                File delFile = new File(fileName);
                                if (delFile.exists()) {
                                    delFile.delete();
                                }
                            }
                        }
                        // SendedTime is saved only when every listed file was sent without error.
                        if (!error) {
                            RecordStore recordStore = utility.record;
                            recordStore.putString("SendedTime", TimeUtil.formatTime(guid));
                            recordStore.save(utility.filePath);
                        }
                    }
                }
            }
        }
        // Releases the slot taken at the start of the method.
        WifiDirectTracker.INSTANCE.release("send_alm_via_internet");
    }

}
