/*
 * Links the map-deletion script to the doctype step. When the WebView reports the deletion result,
 * the value is dropped, and the archiver runs a DoctypeInvoker under the "GET_DOCTYPE" task name
 * with the same page state. The next script is therefore scheduled through
 * MhtmlArchiver.runWithWebView and not evaluated directly.
 */
package app.webarchive;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.nio.charset.Charset;

import app.cpc.navigation.ClickAction;
import app.serialization.PolymorphicDescriptorInit;
import kotlinx.coroutines.CoroutineScope;

public final class DoctypeCallback implements ValueCallback {
    public final Uri           uri;
    public final MhtmlArchiver         mapper;
    public final WebView             webView;
    public final String                             key;
    public final ClickAction  doneCallback;
    public final Charset                            charset;
    public final CoroutineScope                           scope;
    public final PolymorphicDescriptorInit failureCallback;

    public DoctypeCallback(CoroutineScope coroutineScope, Uri uri, WebView webView, PolymorphicDescriptorInit failureCallback, MhtmlArchiver archiveMapper, String key, Charset charset, ClickAction doneCallback) {
        this.mapper   = archiveMapper;
        this.webView  = webView;
        this.charset      = charset;
        this.uri      = uri;
        this.scope      = coroutineScope;
        this.key      = key;
        this.failureCallback      = failureCallback;
        this.doneCallback      = doneCallback;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // Only the arrival of a result matters here. Every field is forwarded as received, so the
        // doctype step sees the same uri, key and charset the chain started with.
        MhtmlArchiver.runWithWebView(this.mapper, this.webView, "GET_DOCTYPE", new DoctypeInvoker(this.scope, uri,  webView, failureCallback, mapper, key, charset, doneCallback));
    }
}
