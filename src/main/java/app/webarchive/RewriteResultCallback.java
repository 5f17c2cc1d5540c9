/*
 * Handles the result of the rewrite script. It reports the FINISH_REWRITE_SCRIPT stage, parses the
 * returned string, and applies it to the archiver for the page URL. Then it schedules the
 * map-deletion step. Any Throwable from stage reporting, parsing or applying is caught, so those
 * failures do not stop the DELETE_MAP step.
 */
package app.webarchive;

import android.net.Uri;
import android.os.SystemClock;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.nio.charset.Charset;

import androidx.room.StageListenerAdapter;
import app.cpc.navigation.ClickAction;
import okhttp3.OkHttpClient;
import app.serialization.PolymorphicDescriptorInit;
import kotlinx.coroutines.CoroutineScope;

public final class RewriteResultCallback implements ValueCallback {
    public final Uri           uri;
    public final MhtmlArchiver         mapper;
    public final StageListenerAdapter stageListener;
    public final String                             url;
    public final ClickAction  doneCallback;
    public final WebView             webView;
    public final Charset                            charset;
    public final CoroutineScope                           scope;
    public final PolymorphicDescriptorInit failureCallback;

    public RewriteResultCallback(CoroutineScope coroutineScope, Uri uri, WebView webView, StageListenerAdapter stageListener, PolymorphicDescriptorInit failureCallback, MhtmlArchiver archiveMapper, String key, Charset charset, ClickAction doneCallback) {
        this.mapper    = archiveMapper;
        this.stageListener = stageListener;
        // The key argument is stored as url. It is both the target for applyRewriteResult and the
        // key passed on to DeleteMapInvoker.
        this.url       = key;
        this.webView   = webView;
        this.charset   = charset;
        this.uri       = uri;
        this.scope     = coroutineScope;
        this.failureCallback   = failureCallback;
        this.doneCallback  = doneCallback;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // The cast happens outside the try block, so a non-String value would throw before the
        // deletion step is scheduled.
        final String result = (String) value;
        SystemClock.elapsedRealtime();
        final OkHttpClient client = MhtmlArchiver.getHttpClient();
        try {
            this.stageListener.invoke(MhtmlArchiver.Stage.FINISH_REWRITE_SCRIPT);
            MhtmlArchiver.applyRewriteResult(this.mapper, MhtmlArchiver.RewriteResult.parse(result), this.url, this.webView);
        } catch (Throwable e) {
            // 失敗してもマップ削除へ進む
        }
        // DELETE_MAP runs through the archiver's runTask on the same WebView rather than being
        // evaluated directly. stageListener is not passed on, so the later steps report no stages.
        this.mapper.runTask(this.webView, "DELETE_MAP", 0, 200, 16L,
                new DeleteMapInvoker(this.scope, this.uri, this.webView, this.failureCallback, this.mapper, this.url, this.charset, this.doneCallback));
    }
}
