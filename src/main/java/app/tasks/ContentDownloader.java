package app.tasks;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.printer.notify.NoResponseException;
import app.printer.notify.ServerUrls;

import app.strings.StringPair;

/**
 * Opens the HTTPS connection for a content request.
 */
public final class ContentDownloader implements SingleOnSubscribe {
    /**
     * The StringPair of a download request.
     */
    public final Object body;

   public ContentDownloader(Object body) {
        this.body = body;
    }

    @Override
    public void subscribe(SingleEmitter responseCallback) {
        StringPair content = (StringPair) this.body;
        try {
            // The format takes pair.first, the OS version, a string resource, "1" and pair.second,
            // in that order.
            String str = String.format(ServerUrls.INSTANCE.getSgsUrl(), content.first, ServerUrls.getOsVersion(), MyApplication.getAppContext().getString(R.string.smart_contents_loader_text), "1", content.second);
            HttpsURLConnection h_url_connection = (HttpsURLConnection) new URL(str).openConnection();
            // Waits 10 s to connect and 60 s per read; a timeout is an IOException and lands in
            // the catch below.
            h_url_connection.setConnectTimeout(10000);
            h_url_connection.setReadTimeout(60000);
            h_url_connection.connect();
            // The connection is handed over open and is not closed here.
            responseCallback.onSuccess(h_url_connection);
        } catch (IOException iOException) {
            // The IOException is dropped; a new NoResponseException is passed on only while the
            // subscriber is not disposed.
            if (!responseCallback.isDisposed()) {
                responseCallback.onError(new NoResponseException());
            }
        }
    }
}
