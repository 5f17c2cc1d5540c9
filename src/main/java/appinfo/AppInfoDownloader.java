/*
 * Fetches a JSON configuration text over HTTP on a lowered-priority thread and hands the body to a
 * callback. run() first binds the process to Wi-Fi under the tag "DownloadAppInfoJson", then opens
 * the connection with 3-second timeouts and, on a 200 response, reads the whole body into one
 * string. Every exit path then disconnects (when a connection exists), releases the Wi-Fi binding
 * under the same tag and calls onResult. A failed bind, a non-200 status or an exception leaves
 * the text null.
 */
package appinfo;

import app.tasks3.NetworkHelper;

import android.content.Context;
import android.os.Process;

import app.model.TextHolder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.callback.AppInfoCallbackTask;
import app.printer.notify.ServerUrls;

/**
 * Downloads a text file over HTTP(S) and always hands the result, possibly null, to the callback
 * once.
 */
public final class AppInfoDownloader implements Runnable {
    public final DownloadManager manager;
    public final AppInfoCallbackTask callback;

    public AppInfoDownloader(DownloadManager manager, AppInfoCallbackTask callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void run() {
        DownloadManager manager = this.manager;
        AppInfoCallbackTask callback = this.callback;
        Process.setThreadPriority(10);
        String str = null;
        HttpURLConnection connection = null;

        try {
            Context context = NetworkHelper.appContext;
            // A failed Wi-Fi bind throws so control jumps to the catch block, which releases the
            // tag and reports null text without ever opening a connection.
            if(!NetworkHelper.INSTANCE.tryBindWifi("DownloadAppInfoJson")) {
                throw new Exception();
            }
            manager.getClass();
            // The fixed config path is appended to whatever ServerUrls.serviceBase returns for the
            // given argument.
            connection = (HttpURLConnection) new URL(ServerUrls.serviceBase("https://appinfo.example/") + "app/common/info/app_conf.json").openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.connect();
            // Any status other than 200 skips reading, so str stays null and the callback gets a
            // holder with null text.
            if(connection.getResponseCode() == 200) {
                try(BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    StringBuffer buffer = new StringBuffer();

                    // readLine strips line terminators, so the lines are joined with no separator;
                    // a body of "{", "\"a\":1" and "}" on three lines becomes {"a":1}.
                    while(true) {
                        String line = reader.readLine();
                        if(line != null) {
                            buffer.append(line);
                            continue;
                        }
                        str = String.valueOf(buffer);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            if(connection != null) {
                connection.disconnect();
            }
            Context context = NetworkHelper.appContext;
            NetworkHelper.INSTANCE.releaseBoundWifi("DownloadAppInfoJson");
            callback.onResult(new TextHolder(str));
            return;
        } catch (Throwable t) {
            if(connection != null) {
                connection.disconnect();
            }
            Context context = NetworkHelper.appContext;
            NetworkHelper.INSTANCE.releaseBoundWifi("DownloadAppInfoJson");
            callback.onResult(new TextHolder(str));
            throw t;
        }

        // Reaching this line means openConnection succeeded, so connection is non-null here.
        connection.disconnect();
        Context context = NetworkHelper.appContext;
        NetworkHelper.INSTANCE.releaseBoundWifi("DownloadAppInfoJson");
        callback.onResult(new TextHolder(str));
    }
}
