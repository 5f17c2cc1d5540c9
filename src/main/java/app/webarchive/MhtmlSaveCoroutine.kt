/*
 * Begins archiving the WebView page by collecting the resource URLs that its CSS references. run
 * sets the archiver to ARCHIVING and builds UrlHarvestTask, then ScriptUrlCollector, then
 * UrlListCallback, passing each into the next. It then evaluates a script whose JSON array of
 * absolute URLs is delivered to UrlListCallback. evaluateJavascript only starts the script, so the
 * finally block runs once the script is dispatched, not after the URL chain has finished. Setup
 * errors go to the continuation instead of propagating.
 */
package app.webarchive

import android.net.Uri
import android.os.SystemClock
import android.webkit.WebView
import androidx.room.StageListenerAdapter
import androidx.work.impl.model.FailureForwarder
import app.cpc.navigation.ClickAction
import app.serialization.PolymorphicDescriptorInit
import app.ui.handlers.WebViewFactory
import java.nio.charset.Charset
import kotlinx.coroutines.CoroutineScope

class MhtmlSaveCoroutine(
    private val archiver: MhtmlArchiver,
    private val webView: WebView,
    private val pageLabel: String,
    private val continuation: PolymorphicDescriptorInit,
    private val stageListener: StageListenerAdapter,
    private val charset: Charset,
    private val uri: Uri,
    private val clickAction: ClickAction
) {

    suspend fun run(scope: CoroutineScope) {

        try {
            archiver.state = MhtmlArchiver.State.ARCHIVING

            val factory = WebViewFactory(stageListener, 1)
            val urlHarvestTask = UrlHarvestTask(
                scope,
                uri,
                webView,
                stageListener,
                continuation,
                archiver,
                pageLabel,
                charset,
                clickAction
            )

            val listener = FailureForwarder(continuation, 1)

            val onReady = ScriptUrlCollector(
                factory,
                archiver,
                webView,
                pageLabel,
                listener,
                urlHarvestTask
            )

            SystemClock.elapsedRealtime()

            val cb = UrlListCallback(
                archiver,
                webView,
                pageLabel,
                listener,
                onReady
            )

            // Scans style element text and inline style attributes for url(...), @import and
            // image-set() references. It skips empty, data:, blob:, about:, javascript: and
            // fragment-only values, and resolves the rest against document.baseURI. Duplicates are
            // dropped by absolute href, keeping first-seen order, so url('x.png') and url(x.png)
            // on one page yield a single entry.
            val script =
                """(function () {
  const out = [];
  const seen = new Set();

  function isSkippable(u) {
    if (!u) return true;
    u = String(u).trim();
    if (!u) return true;
    return (
      /^data:/i.test(u) ||
      /^blob:/i.test(u) ||
      /^about:/i.test(u) ||
      /^javascript:/i.test(u) ||
      u.startsWith("#")
    );
  }

  function toAbs(u) {
    try { return new URL(u, document.baseURI).href; }
    catch (e) { return null; }
  }

  function pushUrl(u) {
    if (isSkippable(u)) return;
    const abs = toAbs(u);
    if (!abs) return;
    if (seen.has(abs)) return;
    seen.add(abs);
    out.push(abs);
  }

  function scanCssText(cssText) {
    if (!cssText) return;

    cssText.replace(/url\(\s*(['"]?)([^'")]+)\1\s*\)/gi, function (all, q, u) {
      pushUrl(u); return all;
    });

    cssText.replace(/@import\s+(?:url\(\s*)?["']?([^"')\s]+)["']?\s*\)?[^;]*;/gi,
      function (all, u) { pushUrl(u); return all; });

    cssText.replace(/(?:-webkit-)?image-set\(([^)]+)\)/gi, function (all, body) {
      body.replace(/url\(\s*(['"]?)([^'")]+)\1\s*\)/gi, function (a, q, u) {
        pushUrl(u); return a;
      });
      return all;
    });
  }

  document.querySelectorAll("style").forEach((st) => scanCssText(st.textContent || ""));
  document.querySelectorAll("[style]").forEach((el) => scanCssText(el.getAttribute("style") || ""));
 
  return JSON.stringify(out);
})();"""

            webView.evaluateJavascript(script, cb)
        } catch (t: Throwable) {
            // Failures during setup are handed to the continuation rather than thrown out of run.
            continuation.invoke(t)
        } finally {
            try {
                // Errors here are swallowed so that the state reset below still takes place.
                webView.resumeTimers()
            } catch (ignored: Throwable) {
            }

            archiver.state = MhtmlArchiver.State.RENDERING
        }
    }
}
