/*
 * Evaluates a caller-supplied rewrite script in the WebView and hands its result to
 * RewriteResultCallback. It implements Function0 so the archiver's task helpers can run it. The
 * stage listener is carried only as far as that callback; no later step receives it.
 */
package app.webarchive;

import android.net.Uri;
import android.webkit.WebView;

import java.nio.charset.Charset;

import androidx.room.StageListenerAdapter;
import app.cpc.navigation.ClickAction;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.serialization.PolymorphicDescriptorInit;
import kotlinx.coroutines.CoroutineScope;

/**
 * First step of the page chain: rewrite script, then delete the map, then doctype, then save the
 * DOM. Each step hands the same uri, key, charset and doneCallback on to the next.
 */
public final class RewriteScriptInvoker implements Function0<Object> {
    public final Uri            uri;
    public final MhtmlArchiver    mapper;
    public final WebView             webView;
    public final ClickAction  doneCallback;
    public final String              script;
    public final String              key;
    public final Charset             charset;
    public final CoroutineScope           scope;
    public final StageListenerAdapter stageListener;
    public final PolymorphicDescriptorInit        failureCallback;

    public RewriteScriptInvoker(CoroutineScope coroutineScope, Uri uri, WebView webView, StageListenerAdapter stageListener, PolymorphicDescriptorInit failureCallback, MhtmlArchiver archiveMapper, String script, String key, Charset charset, ClickAction doneCallback) {
        this.webView  = webView;
        // The script is evaluated exactly as given. The key is kept apart from it and later serves
        // as the page URL when the rewrite result is applied.
        this.script = script;
        this.mapper   = archiveMapper;
        this.stageListener = stageListener;
        this.key      = key;
        this.charset      = charset;
        this.uri      = uri;
        this.scope      = coroutineScope;
        this.failureCallback      = failureCallback;
        this.doneCallback      = doneCallback;
    }

    @Override
    public final Object invoke() {
        // evaluateJavascript returns at once, and the chain continues only when the WebView
        // delivers the result to RewriteResultCallback on the UI thread.
        this.webView.evaluateJavascript(this.script, new RewriteResultCallback(this.scope, uri,  webView, stageListener, failureCallback, mapper, key, charset, doneCallback));
        // Unit only satisfies Function0; no result of this step is returned to the caller.
        return Unit.INSTANCE;
    }
}
