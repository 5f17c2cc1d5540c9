/*
 * Reinjects archived resources that the page lacks, then runs the spec's script. On the archiver's
 * dispatcher, each missing item gets its own coroutine. Items the spec skips are dropped, and
 * uncached items are fetched first when the spec has a bodyPath. Each archived body is then pushed
 * into the page by a JavaScript init step followed by chunk injection, and the coroutine suspends
 * until that finishes. A failing item is swallowed so the others continue. The final script runs
 * only after every item's coroutine has joined.
 */
package app.webarchive

import android.webkit.WebView
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore

suspend fun reinjectMissing(
    archiver: MhtmlArchiver,
    webView: WebView,
    spec: MhtmlArchiver.InjectSpec,
    missing: List<MhtmlArchiver.MissItem>,
    pageUrl: String?,
    userAgent: String?,
    block: () -> Unit
) {
    withContext(archiver.dispatcher) {
        // At most six items are reinjected at the same time.
        val sem = Semaphore(6)
        coroutineScope {
            missing.map { m ->
                launch {
                    // All coroutines start at once, but only six pass this point together. The
                    // release in finally frees the slot on early return or exception.
                    sem.acquire()
                    try {
                        if (spec.skip(m)) return@launch
                        val bodyPath = spec.bodyPath
                        if (bodyPath != null) {
                            // Fetching happens only on a cache miss. pageUrl must be non-null
                            // here, or the !! throws and the empty catch below ends just this
                            // item.
                            if (archiver.cache[m.key] == null) {
                                val headers = MhtmlArchiver.headersFor(archiver, pageUrl!!, bodyPath)
                                coroutineScope {
                                    archiver.fetchResource(m.url, headers, userAgent)
                                }
                            }
                        }
                        // Items with no archive are skipped. The pair's first part is the key,
                        // encoded for JS, and the second part is the data sent in chunks.
                        val archived = archiver.loadArchive(m.key, HashMap<String, String>(256)) ?: return@launch
                        val chunks = archived.second
                        // This suspends until the continuation is resumed through onDone or
                        // onFail, so the semaphore slot stays held for the whole injection.
                        suspendCancellableCoroutine<Unit> { cont ->
                            val chunkSize = spec.chunkSize
                            val onDone = ResumeUnitOnSuccess(cont)
                            val onFail = ResumeUnitOnError(cont)
                            val encKey = MhtmlArchiver.encodeForJs(archived.first)
                            val total = chunks.length
                            // The init script creates the page's __WV_MAP and __WV_BIG objects if
                            // they are missing and resets this key's chunk list to empty. Its
                            // result goes to JsResultCheck, which is given ChunkInjectCallback as
                            // the next step.
                            MhtmlArchiver.injectScript(
                                archiver = archiver,
                                webView = webView,
                                tag = "REINJECT_INIT",
                                js = """
            (function(){
              try{
                window.__WV_MAP = window.__WV_MAP || {};
                window.__WV_BIG = window.__WV_BIG || {};
                window.__WV_BIG["$encKey"] = [];
                return "OK_INIT";
              }catch(e){ return "ERR_INIT:"+String(e); }
            })();
          """.trimIndent(),
                                onSuccess = JsResultCheck(
                                    "REINJECT_INIT",
                                    ChunkInjectCallback(
                                        chunks = chunks,
                                        encKey = encKey,
                                        total = total,
                                        chunkSize = chunkSize,
                                        archiver = archiver,
                                        onSuccess = onDone,
                                        webView = webView,
                                        onError = onFail
                                    ),
                                    archiver,
                                    onFail
                                ),
                                onError = onFail
                            )
                        }
                    } catch (e: Throwable) {
                    } finally {
                        sem.release()
                    }
                }
            }.joinAll()
        }
    }
    // This runs outside withContext, once every item has finished or failed. block is passed
    // through ReinjectCallback.
    MhtmlArchiver.injectCallback(
        archiver = archiver,
        webView = webView,
        script = spec.script,
        callback = ReinjectCallback(webView, spec, block)
    )
}
