/*
 * Runs a script in the WebView that removes window.__WV_MAP, then continues the page chain through
 * DoctypeCallback. The script returns true or false, but DoctypeCallback ignores that value, so
 * the chain goes on whether or not the delete worked. All eight fields are passed unchanged to the
 * next step.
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

public final class DeleteMapInvoker implements Function0<Object> {
    public final Uri           uri;
    public final WebView             webView;
    public final MhtmlArchiver         mapper;
    public final String                             key;
    public final ClickAction  doneCallback;
    public final Charset                            charset;
    public final CoroutineScope                           scope;
    public final PolymorphicDescriptorInit failureCallback;

    public DeleteMapInvoker(CoroutineScope coroutineScope, Uri uri, WebView webView, PolymorphicDescriptorInit failureCallback, MhtmlArchiver archiveMapper, String key, Charset charset, ClickAction doneCallback) {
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
        // Inside the function, try/catch makes a failing delete return false rather than throw.
        // The callback gets the same scope, uri, key, charset and both callbacks, so the final
        // step still reaches doneCallback or failureCallback.
        this.webView.evaluateJavascript("(function(){\n  try {\n    if (window.__WV_MAP) { delete window.__WV_MAP; }\n    return true;\n  } catch(e) {\n    return false;\n  }\n})();", new DoctypeCallback(this.scope, uri,  webView, failureCallback, mapper, key, charset, doneCallback));
        // Unit.INSTANCE is the Kotlin no-value result a Function0 caller expects; the real work
        // continues asynchronously in the callback.
        return Unit.INSTANCE;
    }
}
