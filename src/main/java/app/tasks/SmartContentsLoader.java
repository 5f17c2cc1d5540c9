package app.tasks;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import functional.Function2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartGettingStartContentsUtil;

import app.print.model.DeviceStatus;
import app.print.model.NameDescription;

import app.printer.notify.NoResponseException;
import app.printer.notify.ServerUrls;

import app.strings.StringPair;

/**
 * Loads smart getting-start contents for a device, or opens the HTTPS
 * connection for a content request, depending on the object it wraps.
 */
public final class SmartContentsLoader implements Function2, SingleOnSubscribe {
    /**
     * A DeviceStatus or a StringPair, matched to the method called; a wrong
     * type throws ClassCastException.
     */
    public final Object body;

    public SmartContentsLoader(Object body) {
        this.body = body;
    }

    @Override
    public Object apply(Object obj) {
        NameDescription pair = (NameDescription) obj;
        // Contents come from the pair's name and description and the XML of the wrapped device.
        String xml = ((DeviceStatus) this.body).device.xml;
        return CLSSSmartGettingStartContentsUtil.getSmartGettingStartContentsInfo(pair.name, pair.description, xml);
    }

    @Override
    public void subscribe(SingleEmitter responseCallback) {
        StringPair pair = (StringPair) this.body;
        try {
            // The format takes pair.first, the OS version, a string resource, "1" and pair.second,
            // in that order.
            String str = String.format(ServerUrls.INSTANCE.getSgsUrl(), pair.first, ServerUrls.getOsVersion(), MyApplication.getAppContext().getString(R.string.smart_contents_loader_text), "1", pair.second);
            HttpURLConnection httpsURLConnection = (HttpURLConnection) new URL(str).openConnection();
            // Waits 10 s to connect and 60 s per read; a timeout lands in the catch below.
            httpsURLConnection.setConnectTimeout(10000);
            httpsURLConnection.setReadTimeout(60000);
            httpsURLConnection.connect();
            // The connection is handed over open and is not closed here.
            responseCallback.onSuccess(httpsURLConnection);
        } catch (IOException e) {
            // A new NoResponseException is passed on only while the subscriber is not disposed; the IOException
            // itself is dropped.
            if (!responseCallback.isDisposed()) {
                responseCallback.onError(new NoResponseException());
            }
        }
    }
}
