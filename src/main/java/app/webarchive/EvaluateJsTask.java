/*
 * Runs a script in a WebView and passes its result to an MhtmlSaveCallback built from the stored
 * archiver, URI, scope, page ID, charset, MIME type and the two callbacks. As a Function0, invoke
 * is the single entry point. It returns Unit at once because evaluateJavascript delivers the
 * script result later.
 */
package app.webarchive;

import android.net.Uri;
import android.webkit.WebView;

import java.nio.charset.Charset;

import app.cpc.navigation.ClickAction;
import app.serialization.PolymorphicDescriptorInit;
import kotlin.jvm.functions.Function0;

/**
 * Task implementation that evaluates JavaScript in a WebView.
 */
public final class EvaluateJsTask implements Function0<Object> {
    public final WebView webView;
    public final String script;
    public final MhtmlArchiver archiver;
    public final Uri uri;
    public final kotlinx.coroutines.CoroutineScope scope;
    public final String pageId;
    public final Charset charset;
    public final String mimeType;
    public final PolymorphicDescriptorInit failureCallback;
    public final ClickAction doneCallback;

    public EvaluateJsTask(WebView webView, String script, MhtmlArchiver archiver, Uri uri, kotlinx.coroutines.CoroutineScope scope, String pageId, Charset charset, String mimeType, PolymorphicDescriptorInit failureCallback, ClickAction doneCallback) {
        this.webView = webView;
        this.script = script;
        this.archiver = archiver;
        this.uri = uri;
        this.scope = scope;
        this.pageId = pageId;
        this.charset = charset;
        this.mimeType = mimeType;
        this.failureCallback = failureCallback;
        this.doneCallback = doneCallback;
    }

    @Override
    public Object invoke() {
        // A fresh callback is built on every invoke, each carrying the same stored references.
        MhtmlSaveCallback callback = new MhtmlSaveCallback(archiver, uri, scope, webView, pageId, charset, mimeType, failureCallback, doneCallback);
        // WebView calls must be made on the thread the WebView belongs to, normally the UI thread,
        // so invoke has to run there.
        webView.evaluateJavascript(script, callback);
        return kotlin.Unit.INSTANCE;
    }
}
