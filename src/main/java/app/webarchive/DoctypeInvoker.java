/*
 * Third step of the page chain: evaluates the archiver's doctype script in the WebView so the
 * document can then be saved. It implements Function0 so that MhtmlArchiver.runWithWebView can
 * invoke it under the "GET_DOCTYPE" label. Only webView and mapper are used directly; the other
 * six fields are just carried forward.
 */
package app.webarchive;

import android.net.Uri;
import android.webkit.WebView;

import java.nio.charset.Charset;

import app.cpc.navigation.ClickAction;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.serialization.PolymorphicDescriptorInit;
import kotlinx.coroutines.CoroutineScope;

public final class DoctypeInvoker implements Function0<Object> {
    public final Uri           uri;
    public final WebView             webView;
    public final MhtmlArchiver         mapper;
    public final String                             key;
    public final ClickAction  doneCallback;
    public final Charset                            charset;
    public final CoroutineScope                           scope;
    public final PolymorphicDescriptorInit failureCallback;

    public DoctypeInvoker(CoroutineScope coroutineScope, Uri uri, WebView webView, PolymorphicDescriptorInit failureCallback, MhtmlArchiver archiveMapper, String key, Charset charset, ClickAction doneCallback) {
        this.webView  = webView;
        this.mapper   = archiveMapper;
        this.charset      = charset;
        this.uri      = uri;
        this.scope      = coroutineScope;
        this.key      = key;
        this.failureCallback      = failureCallback;
        this.doneCallback      = doneCallback;
    }

    @Override
    public final Object invoke() {
        // doctypeScript is read from the mapper at call time. Its result goes to SaveDomCallback
        // together with the same uri, key, charset and doneCallback.
        this.webView.evaluateJavascript(this.mapper.doctypeScript, new SaveDomCallback(this.scope, uri,  webView, failureCallback, mapper, key, charset, doneCallback));
        // Returning Unit only satisfies Function0; whether the page is saved or fails is decided
        // later, after the script result arrives.
        return Unit.INSTANCE;
    }
}
