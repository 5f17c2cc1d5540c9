/*
 * Asks the select-print server with a HEAD request for a country code, read from the ps_code
 * response header, and turns the answer into a status and possibly a ServerProfile. run() first
 * sets status and country, then tells the listener. On success the profile's name, path and token
 * go into static fields of CloudRenderer and DownloadWorker, and a PrinterValidator is posted to
 * the main looper. Otherwise the listener's pending task is cleared and an error path is taken.
 */
package app.country;

import app.prefs.CountryDeterminationStore;
import app.prefs.CountryStatusMessages;

import app.pdf.ConversionSession;
import app.pdf.ServerUrls;

import app.printer.PrinterValidator;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.io.InterruptedIOException;
import java.net.HttpURLConnection;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.analytics.AnalyticsLogger;

import app.network2.HttpConnections;

import app.profile.ServerProfile;

import app.printpreview2.PrintStatusController;

import app.valmevex.CloudRenderer;

import app.download.DownloadWorker;

import app.tasks2.ActionRunnable;

public final class CountryCodeFetcher extends CNMLOperation {

    /**
     * Receives the outcome; when null, run() still fetches and stores the result but notifies
     * nobody.
     */
    @Nullable
    public PrintStatusController listener;
    /**
     * 0 while all goes well, 1 on any failure, 2 once canceled; reset to 0 at the start of each
     * run().
     */
    public int status;

    /**
     * Set only when a numeric code comes back, as ServerProfile.forCode of that number.
     */
    @Nullable
    public ServerProfile country;

    /**
     * Does blocking network I/O on the calling thread; results reach the UI through posts to the
     * main looper, except showServiceUnavailable, which is called directly.
     */
    @Override
    public final void run() {
        String countryId = null;
        this.status = 0;
        HttpURLConnection connection = null;
        // Without a connection, cleanup, cancel check and response handling are skipped
        fetch:
        {
            try {
                String selectPrintURL = ServerUrls.SELECT_PRINT_URL;
                connection = HttpConnections.openConnection(selectPrintURL);
                CNMLACmnLog.outObjectInfo(2, this, "execute", selectPrintURL);
                if (connection == null) {
                    this.status = 1;
                }
                if (this.status != 0) {
                    break fetch;
                }
                // HEAD asks for headers only, since the answer travels in a header, not a body.
                connection.setRequestMethod("HEAD");
                connection.setRequestProperty("User-Agent", ConversionSession.buildUserAgent());
                // Both connect and read give up after 7000 ms, that is 7 seconds.
                connection.setConnectTimeout(7000);
                connection.setReadTimeout(7000);
                connection.connect();
                int responseCode = connection.getResponseCode();
                CNMLACmnLog.outObjectInfo(2, this, "execute", "responseCode = " + responseCode);
                // Any other code, such as 302 or 503, is a failure with no country.
                if (responseCode == 200) {
                    countryId = connection.getHeaderField("ps_code");
                    CNMLACmnLog.outObjectInfo(2, this, "execute", "countryId = " + countryId);
                } else {
                    this.status = 1;
                    countryId = null;
                }
            } catch (InterruptedIOException e) {
                CNMLACmnLog.out(e);
                setCancelFlagTrue();
            } catch (Throwable th) {
                CNMLACmnLog.out(th);
                this.status = 1;
            }
            // Runs after either catch, so the connection is released on success, error and cancel
            // alike.
            if (connection != null) {
                connection.disconnect();
            }
            // Cancel wins over an earlier status: a run that failed and was then canceled ends
            // with 2.
            if (isCanceled()) {
                this.status = 2;
            }
            if (this.status == 0) {
                if (!CNMLJCmnUtil.isEmpty(countryId)) {
                    try {
                        // The ternary yields TRUE only for maintenance, out_of_svr_service or
                        // out_of_app_service; such a marker is saved under psCode and the run
                        // fails with status 1.
                        if (!countryId.equals("maintenance") && !countryId.equals("out_of_svr_service") && !countryId.equals("out_of_app_service") ? Boolean.FALSE : Boolean.TRUE) {
                            CountryDeterminationStore settings2 = new CountryDeterminationStore(MyApplication.getAppContext());
                            settings2.save(countryId, "psCode");
                            this.status = 1;
                        } else {
                            // A real code first clears psCode to an empty string; for example "81"
                            // then gives ServerProfile.forCode(81).
                            CountryDeterminationStore store = new CountryDeterminationStore(MyApplication.getAppContext());
                            store.save("", "psCode");
                            this.country = ServerProfile.forCode(Integer.parseInt(countryId));
                        }
                    } catch (NumberFormatException e2) {
                        CNMLACmnLog.out(e2);
                        this.status = 1;
                    }
                } else {
                    this.status = 1;
                }
            }
        }
        PrintStatusController listener = this.listener;
        if (listener != null) {
            ServerProfile selectedServer = this.country;
            int i = this.status;
            // A canceled run only drops the pending task, with no UI call and no analytics event.
            if (i == 2) {
                listener.pendingTask = null;
                return;
            }
            // Status 0 with a null country, as when forCode returns null, falls through to the
            // failure path.
            if (i == 0 && selectedServer != null) {
                // Static fields, so the chosen server is shared by the whole process.
                CloudRenderer.serverName = selectedServer.name;
                DownloadWorker.clientId = selectedServer.path;
                DownloadWorker.clientSecret = selectedServer.token;
                new Handler(Looper.getMainLooper()).post(new PrinterValidator(listener, 2));
                return;
            }
            AnalyticsLogger.logOfficeServerConvert("failure", CNMLDeviceManager.getDefaultDevice());
            listener.pendingTask = null;
            // The message is chosen by CountryStatusMessages flags, not by status; with neither
            // set, an ActionRunnable is posted instead.
            if (CountryStatusMessages.isOutOfService() || CountryStatusMessages.isMaintenance()) {
                listener.host.showServiceUnavailable();
            } else {
                new Handler(Looper.getMainLooper()).post(new ActionRunnable(listener, 2));
            }
        }
    }
}
