/*
 * Step that runs after post-inject changes. It reports FINISH_CHANGE_POST_INJECT, then has the
 * archiver run a RewriteScriptInvoker on the WebView under the tag "REWRITE". Everything captured
 * here is passed on to that invoker.
 */
package app.webarchive;

import android.net.Uri;
import android.webkit.WebView;

import java.nio.charset.Charset;

import app.cpc.navigation.ClickAction;
import app.serialization.PolymorphicDescriptorInit;
import kotlin.jvm.functions.Function0;

public final class RewriteAction implements Function0<Object> {
    public final androidx.room.StageListenerAdapter stageListener;
    public final MhtmlArchiver archiver;
    public final WebView webView;
    public final String script;
    public final String key;
    public final Charset charset;
    public final Uri uri;
    public final kotlinx.coroutines.CoroutineScope scope;
    public final PolymorphicDescriptorInit descriptor;
    public final ClickAction clickAction;

    /**
     * The parameter order differs from the field order, and the invoker takes the same values in
     * this parameter order. Script and key are both Strings, so swapped arguments still compile.
     */
    public RewriteAction(kotlinx.coroutines.CoroutineScope scope, Uri uri, WebView webView, androidx.room.StageListenerAdapter stageListener, PolymorphicDescriptorInit descriptor, MhtmlArchiver archiver, String script, String key, Charset charset, ClickAction clickAction) {
        this.stageListener = stageListener;
        this.archiver = archiver;
        this.webView = webView;
        this.script = script;
        this.key = key;
        this.charset = charset;
        this.uri = uri;
        this.scope = scope;
        this.descriptor = descriptor;
        this.clickAction = clickAction;
    }

    @Override
    public Object invoke() {
        // The stage is reported first, and only then is the rewrite handed to runWithWebView.
        this.stageListener.invoke(MhtmlArchiver.Stage.FINISH_CHANGE_POST_INJECT);
        MhtmlArchiver.runWithWebView(this.archiver, this.webView, "REWRITE", new RewriteScriptInvoker(
                this.scope, this.uri, this.webView, this.stageListener, this.descriptor,
                this.archiver, this.script, this.key, this.charset, this.clickAction));
        return kotlin.Unit.INSTANCE;
    }
}
