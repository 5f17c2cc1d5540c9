package app.webarchive

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.View
import android.webkit.WebResourceResponse
import android.webkit.WebView
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.OutputStream
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Archives the page shown in a WebView as one MHTML file: the page's resources are fetched and
 * cached, referenced from the DOM as data URIs, and the HTML is streamed out in chunks.
 */
class MhtmlArchiver(@JvmField val context: Context) {

    enum class State { RENDERING, ARCHIVING }

    /** Progress stages reported to the listeners while a page is archived. */
    enum class Stage {
        FINISH_PREFETCH_CSS,
        FINISH_PREFETCH_LINK_SCRIPT,
        FINISH_PREFETCH_IMAGE,
        FINISH_BUILD_URL_CLOSURE,
        FINISH_CHANGE_RESOURCES_REFERENCE_STATIC,
        FINISH_CHANGE_POST_INJECT,
        FINISH_ACT_JAVASCRIPT,
        FINISH_REWRITE_SCRIPT,
    }

    /** One fetched resource; value is the key it is cached under, url the address it came from. */
    class Resource(@JvmField val value: String, val url: String, val mimeType: String?, val encoding: String?, val data: ByteArray) {
        val dataUri: String by lazy {
            "data:" + (mimeType ?: "application/octet-stream") + ";base64," + Base64.encodeToString(data, Base64.NO_WRAP)
        }

        /** The archived bytes as the WebView's answer to a request for url. */
        fun toWebResourceResponse() = WebResourceResponse(mimeType ?: "application/octet-stream", encoding, ByteArrayInputStream(data))
    }

    /** The fetched resources by normalized URL. */
    class ResourceCache {
        private val map = ConcurrentHashMap<String, Resource>()

        operator fun get(url: String): Resource? = map[normalizeUrl(url)]

        fun put(resource: Resource) {
            map[resource.value] = resource
        }

        fun values(): Collection<Resource> = map.values

        /** Drops every entry whose key is not in keys. */
        fun retainOnly(keys: Collection<String>) {
            map.keys.retainAll(keys.map { normalizeUrl(it) }.toSet())
        }
    }

    data class FetchResult(
        val success: Boolean,
        val url: String,
        val finalUrl: String,
        val status: Int,
        val bytes: Int = 0,
        val mime: String? = null,
        val encoding: String? = null,
    )

    data class PrefetchStats(val total: Int, val retried: Int, val launched: Int, val failed: Int, val skipped: Int)

    data class MissItem(val tag: String?, val url: String, val selector: String) {
        /** The key the item is cached and mapped under. */
        val key: String get() = normalizeUrl(url)
    }

    data class Candidate(val attributes: JSONObject?, val url: String, val normalizedUrl: String) {
        /** The key the candidate is cached and mapped under. */
        val key: String get() = normalizedUrl
    }

    /**
     * One post-inject step: under javascriptTag, candidatesAction (run as preDispatchTag) lists what
     * the page still lacks in its map; parse reads at most maxItems of them and skip drops some.
     * postReinjectTag and keyStep name the check that the map holds them.
     */
    open class InjectRequest(
        val javascriptTag: String,
        val preDispatchTag: String,
        val candidatesAction: String?,
        val postReinjectTag: String,
        val keyStep: String?,
        val maxItems: Int,
        val budgetMs: Int,
        val label: String?,
        val transform: ((JSONObject, Int) -> List<Candidate>)?,
        val skip: ((Any?) -> Any?)?,
    ) {
        val script: String get() = candidatesAction ?: ""

        /** How many candidates parseResult reads at most. */
        val query: Int get() = maxItems

        /** The candidates that the list script's report names; none without a transform. */
        fun parseResult(json: JSONObject, limit: Int): List<Candidate> = transform?.invoke(json, limit).orEmpty()

        /** Whether skip drops item. */
        fun skip(item: Any?): Boolean = skip?.invoke(item) == true

        /** The fetch destination of the step's resources, which is its label. */
        val bodyPath: String? get() = label

        /** The size of the pieces a large value is sent to the page in. */
        val chunkSize: Int get() = MIN_CHUNK_CHARS
    }

    /** An InjectRequest under the names the script step gives it. */
    class InjectSpec(
        injectTag: String, missingTag: String, missingScript: String, verifyTag: String, verifyScript: String,
        maxRetries: Int, timeoutMs: Int, phase: String, verifyFallbackForDone: (JSONObject, Int) -> List<Candidate>, urlParser: (Any?) -> Any?,
    ) : InjectRequest(injectTag, missingTag, missingScript, verifyTag, verifyScript, maxRetries, timeoutMs, phase, verifyFallbackForDone, urlParser)

    /** What the rewrite does with a font it could not fetch; the page script reads kind's name. */
    class FontPolicy(val kind: Kind) {
        enum class Kind { SKIP_ALL, LEAVE_AS_REMOTE_URL }
    }

    @Volatile var state = State.RENDERING
    @Volatile var attached = false
    @Volatile var isFinished = false
    @Volatile var failed = false
    @Volatile var currentUrl = ""
    val resultStore = AtomicBoolean(false)
    val cancelled = AtomicBoolean(false)
    val attachStateListener: View.OnAttachStateChangeListener = ArchiverAttachStateListener(this)
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val dispatcher = Dispatchers.IO
    val handler = Handler(Looper.getMainLooper())
    val resources = ResourceCache()
    val inFlight = ConcurrentHashMap<String, Deferred<FetchResult>>()
    val urls: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val discoveredUrls: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val pendingScripts = ArrayList<String>()
    val pendingMissing = ArrayList<String>()
    @JvmField val pendingResources = ArrayList<String>()

    /** url(...) in CSS text; group 1 is the address. */
    val cssUrlPattern = Regex("url\\(\\s*['\"]?([^'\")]+)['\"]?\\s*\\)", RegexOption.IGNORE_CASE)

    /** @import in CSS text; group 2 is the address. */
    val cssImportPattern = Regex("@import\\s+(url\\(\\s*)?['\"]?([^'\")\\s;]+)", RegexOption.IGNORE_CASE)

    /** The page's doctype line; "" when it has none. */
    @JvmField val doctypeScript = """(function(){
  var d = document.doctype;
  return d ? new XMLSerializer().serializeToString(d) : "";
})();"""

    /**
     * INIT_HTML_STREAM: opens window.__WV_HTML_STREAM over the page's HTML; each next(max) gives
     * {ok, done, chunk} as JSON.
     */
    val scriptSource = """(function(){
  try{
    var html = document.documentElement.outerHTML;
    var pos = 0;
    window.__WV_HTML_STREAM = { next: function(max){
      var chunk = html.substring(pos, pos + max);
      pos += chunk.length;
      return JSON.stringify({ok:true, done: pos >= html.length, chunk: chunk});
    } };
    return JSON.stringify({ok:true, length: html.length});
  }catch(e){ return JSON.stringify({ok:false, err:String(e)}); }
})();"""

    /** URL helpers that the page scripts splice in: normalize, toAbs, isSkippableAbs, looksRelative, decodeEntitiesForUrl. */
    @JvmField val helperScript = """
function decodeEntitiesForUrl(u){ return String(u || "").replace(/&amp;/g, "&").replace(/&#38;/g, "&"); }
function toAbs(u, base){ try { return new URL(u, base || document.baseURI).href; } catch(e) { return null; } }
function normalize(u, base){ var abs = toAbs(String(u || "").trim(), base); return abs ? abs.split("#")[0] : null; }
function isSkippableAbs(abs){ return !abs || /^(data|blob|about|javascript):/i.test(abs); }
function looksRelative(u){ u = String(u || "").trim(); return !!u && !/^([a-z][a-z0-9+.-]*:|\/\/|#)/i.test(u); }
"""

    /**
     * Runs block once the WebView is in a window; until then it is retried every delayMs, at most
     * limit times, after which it runs anyway.
     */
    fun runTask(webView: WebView, tag: String, attempt: Int, limit: Int, delayMs: Long, block: () -> Any?) {
        if (!attached && !webView.isAttachedToWindow && attempt < limit) {
            handler.postDelayed(RetryRunnable(this, webView, tag, attempt, limit, delayMs, { block() }), delayMs)
            return
        }
        webView.post { block() }
    }

    /** Evaluates script; an evaluation that throws is retried every delayMs up to maxRetries. */
    fun runScript(
        webView: WebView, label: String, script: String, attempt: Int, maxRetries: Int, delayMs: Long,
        onOk: (String?) -> Unit, onFail: (Throwable) -> Unit,
    ) {
        JsEvalRetryTask(attempt, maxRetries, delayMs, onFail, onOk, webView, this, script, label).run()
    }

    /** The cached resource of url as a data URI, kept in cache; null when url was not fetched. */
    fun resolveDataUri(url: String, cache: HashMap<Any?, Any?>): String? {
        (cache[url] as String?)?.let { return it }
        val dataUri = resources[url]?.dataUri ?: return null
        cache[url] = dataUri
        return dataUri
    }

    /** Pairs url with its data URI and records it in map. */
    fun resolve(url: String, map: HashMap<String, String>): Pair<String, String>? {
        map[url]?.let { return url to it }
        val dataUri = resources[url]?.dataUri ?: return null
        map[url] = dataUri
        return url to dataUri
    }

    /** The fetched resources by URL. */
    val cache: ResourceCache get() = resources

    /** The (url, data URI) pair of a fetched resource, as resolve gives it. */
    fun loadArchive(url: String, map: HashMap<String, String>): Pair<String, String>? = resolve(url, map)

    /** Fetches url into the cache with headers, sent as userAgent when one is given. */
    fun fetchResource(url: String, headers: Map<String, String>, userAgent: String?): FetchResult =
        fetch(this, url, if (userAgent == null) headers else headers + ("User-Agent" to userAgent), null).second

    /** Adds raw, resolved against the stylesheet at base, to out unless it is never fetched. */
    fun addCandidate(base: String, out: MutableSet<String>, raw: String) {
        val u = raw.trim().trim('"', '\'')
        if (shouldSkipUrl(u)) return
        val abs = normalizeUrl(resolveUrl(base, u))
        if (isRemoteUrl(abs)) out.add(abs)
    }

    val fontPolicy = FontPolicy(FontPolicy.Kind.SKIP_ALL)

    /** Lists the page's elements of selector whose attr has no entry in window.__WV_MAP yet. */
    private fun missingScript(selector: String, attr: String, entry: String) = """(function(){
  try{
$helperScript
    var map = window.__WV_MAP || {}; var out = []; var seen = {};
    document.querySelectorAll('$selector').forEach(function(el){
      var abs = normalize(decodeEntitiesForUrl(el.getAttribute('$attr')));
      if (isSkippableAbs(abs) || map[abs] || seen[abs]) return;
      seen[abs] = true;
      out.push($entry);
    });
    return JSON.stringify({ok:true, miss:out});
  }catch(e){ return JSON.stringify({ok:false, err:String(e)}); }
})();"""

    /** The stylesheets still missing from the map, as URLs. */
    @JvmField val postInjectScript = missingScript("link[rel~=stylesheet][href]", "href", "abs")

    /** The scripts still missing from the map, as {abs, type, defer}. */
    val postInjectListMissingJs = missingScript("script[src]", "src", "{abs: abs, type: el.getAttribute('type') || '', defer: !!el.defer}")

    /** The images still missing from the map, as URLs. */
    val imageKey = missingScript("img[src]", "src", "abs")

    /**
     * Completes the page's data-URI map before the rewrite: the resources that spec's script finds
     * missing are fetched and added to window.__WV_MAP. Every path ends in one onDone call, at the
     * latest after spec.budgetMs.
     */
    fun inject(webView: WebView, url: String, spec: InjectRequest, onDone: () -> Any?) {
        val once = AtomicBoolean(false)
        val finish = { if (once.compareAndSet(false, true)) webView.post { onDone() } }
        handler.postDelayed({ finish() }, spec.budgetMs.toLong())
        runTask(webView, spec.javascriptTag, 0, 200, 16L, ListInjectStep({ finish() }, webView, spec, this, url))
    }

    /** Runs spec's list script as runScript does; a null script is the empty one. */
    fun fetchList(
        webView: WebView, label: String, script: String?, attempt: Int, maxRetries: Int, delayMs: Long,
        onOk: (String?) -> Unit, onFail: (Throwable) -> Unit,
    ) {
        runScript(webView, label, script ?: "", attempt, maxRetries, delayMs, onOk, onFail)
    }

    /** Fetches the items that spec does not skip and sends them to the page's map, then runs onDone. */
    fun injectItems(webView: WebView, spec: InjectRequest, items: List<Candidate>, userAgent: String?, pageUrl: String, onDone: () -> Unit) {
        val urls = items.filter { !spec.skip(it) }.map { it.normalizedUrl }.distinct()
        if (urls.isEmpty()) {
            onDone()
            return
        }
        startHarvest(webView, pageUrl, urls, {
            // A value longer than the smallest chunk is sent in pieces, after the others.
            val (large, small) = urls.mapNotNull { u -> resources[u]?.let { u to it.dataUri } }.partition { it.second.length > MIN_CHUNK_CHARS }
            processChunks(this, webView, Ref.IntRef(), small.iterator(), Ref.IntRef().apply { element = 1200000 }, MIN_CHUNK_CHARS, { onDone() }, {
                sendChunks(this, webView, Ref.IntRef(), large.map { it.first }.iterator(), Ref.IntRef().apply { element = 1200000 }, MIN_CHUNK_CHARS, { onDone() }, { onDone() })
            })
        }, { onDone() })
    }

    /** The fetched resources, looked up by URL for their MIME type. */
    val page0Digest: ResourceCache get() = resources

    /**
     * Runs block on webView after injectSleepMs, once it is attached; until then it is retried every
     * injectRetryWaitMs, at most injectRetryTimes times.
     */
    fun injectScript(webView: WebView, tag: String, injectSleepMs: Int, injectRetryTimes: Int, injectRetryWaitMs: Long, block: () -> Any?) {
        if (injectSleepMs > 0) {
            handler.postDelayed({ runTask(webView, tag, 0, injectRetryTimes, injectRetryWaitMs, block) }, injectSleepMs.toLong())
        } else {
            runTask(webView, tag, 0, injectRetryTimes, injectRetryWaitMs, block)
        }
    }

    /**
     * Records urls as discovered and fetches the ones not cached yet into the cache, then runs
     * onComplete on the main thread.
     */
    fun startHarvest(webView: WebView, pageUrl: String, urls: List<String>, onComplete: () -> Unit, errorHandler: (Throwable) -> Any?) {
        currentUrl = pageUrl
        urls.mapTo(discoveredUrls) { normalizeUrl(it) }
        scope.launch {
            try {
                withContext(dispatcher) {
                    urls.filter { !shouldSkipUrl(it) && resources[it] == null }.map { url ->
                        val key = normalizeUrl(url)
                        inFlight.getOrPut(key) {
                            async { fetch(this@MhtmlArchiver, url, headersFor(this@MhtmlArchiver, pageUrl, sourceFor(this@MhtmlArchiver, url)), pageUrl).second }
                                .also { it.invokeOnCompletion { inFlight.remove(key) } }
                        }
                    }.awaitAll()
                }
                if (!cancelled.get()) onComplete()
            } catch (t: Throwable) {
                failed = true
                errorHandler(t)
            }
        }
    }

    /** Yields each cached resource of urls, then the other cached ones, as (url, data URI). */
    suspend fun SequenceScope<Pair<String, String>>.emitChunkEntries(urls: Collection<String>) {
        val sent = HashSet<String>()
        for (url in urls) {
            val resource = resources[url] ?: continue
            if (sent.add(resource.value)) yield(url to resource.dataUri)
        }
        for (resource in resources.values()) {
            if (sent.add(resource.value)) yield(resource.value to resource.dataUri)
        }
    }

    /** The report of the REWRITE script: whether the page's references were rewritten. */
    class RewriteResult(val ok: Boolean, val err: String?, val dataUriCount: Int) {
        companion object {
            @JvmStatic
            fun parse(raw: String?): RewriteResult {
                val json = JSONObject(decode(raw))
                return RewriteResult(json.optBoolean("ok", false), json.optString("err").ifEmpty { null }, json.optInt("dataUriCountAfter"))
            }
        }
    }

    companion object {
        private val CRLF = "\r\n"

        /** The smallest chunk the page map is sent in, and the size of the pieces of a larger value. */
        const val MIN_CHUNK_CHARS = 240000

        /** The client that fetches the page's resources. */
        @JvmStatic
        val httpClient: OkHttpClient by lazy { OkHttpClient.Builder().followRedirects(true).build() }

        /** Evaluates script once and passes its result on, as runScript does. */
        @JvmStatic
        fun evalScript(archiver: MhtmlArchiver, webView: WebView, label: String, script: String, onOk: (String?) -> Unit, onFail: (Throwable) -> Unit) {
            archiver.runScript(webView, label, script, 0, 0, 0L, onOk, onFail)
        }

        /** Fetches the page's stylesheets and scripts into the cache, then runs onDone. */
        @JvmStatic
        fun runScripts(archiver: MhtmlArchiver, webView: WebView, label: String, urls: Set<String>, onDone: (Any?) -> Any?, onFail: (Throwable) -> Any?) {
            archiver.startHarvest(webView, label, urls.toList(), { onDone(null) }, onFail)
        }

        /** Fetches the images the page still misses into the cache, then runs onDone. */
        @JvmStatic
        fun injectMissing(archiver: MhtmlArchiver, webView: WebView, label: String?, missing: List<String>, onDone: (Any?) -> Any?, onError: (Throwable) -> Any?) {
            archiver.startHarvest(webView, label ?: archiver.currentUrl, missing, { onDone(null) }, onError)
        }

        /**
         * Sends the entries to the page's window.__WV_MAP, chunk by chunk of at most chunkMaxChars
         * characters, then runs onDone. A chunk the page cannot take halves the chunk size, down
         * to minChunkChars; below that the archive fails.
         */
        @JvmStatic
        fun processChunks(
            archiver: MhtmlArchiver, webView: WebView, chunkNo: Ref.IntRef, entries: Iterator<Any?>,
            chunkMaxChars: Ref.IntRef, minChunkChars: Int, onError: (Any?) -> Any?, onDone: () -> Any?,
        ) {
            if (archiver.cancelled.get()) return
            val chunk = JSONObject()
            var size = 0
            while (size < chunkMaxChars.element && entries.hasNext()) {
                val (url, dataUri) = entries.next() as Pair<*, *>
                chunk.put(url as String, dataUri as String)
                size += url.length + dataUri.length
            }
            if (chunk.length() == 0) {
                onDone()
                return
            }
            chunkNo.element++
            val script = "(function(){try{var m=window.__WV_MAP=window.__WV_MAP||{};var c=" + chunk +
                ";for(var k in c){m[k]=c[k];}return String(Object.keys(m).length);}catch(e){return \"ERR:\"+e;}})();"
            webView.evaluateJavascript(script) { raw ->
                try {
                    val result = decode(raw)
                    var next = entries
                    if (result.startsWith("ERR:")) {
                        if (chunkMaxChars.element <= minChunkChars) throw IllegalStateException("chunk " + chunkNo.element + ": " + result)
                        chunkMaxChars.element = maxOf(minChunkChars, chunkMaxChars.element / 2)
                        next = (chunk.keys().asSequence().map { it to chunk.getString(it) } + entries.asSequence()).iterator()
                    }
                    ChunkLoopAction(archiver, webView, chunkNo, next, chunkMaxChars, minChunkChars, onError, onDone).invoke()
                } catch (t: Throwable) {
                    archiver.failed = true
                    onError(t)
                }
            }
        }

        /**
         * Sends the cached value of each URL of entries to the page's window.__WV_MAP in pieces of
         * chunkSize characters (ChunkLoopTask, then ChunkedSendAction for the next URL), then runs
         * onDone. URLs with nothing cached are passed over.
         */
        @JvmStatic
        fun sendChunks(
            archiver: MhtmlArchiver, webView: WebView, chunkNo: Ref.IntRef, entries: Iterator<String>,
            chunkMaxChars: Ref.IntRef, chunkSize: Int, onFail: (Throwable) -> Unit, onDone: () -> Unit,
        ) {
            if (archiver.cancelled.get()) return
            while (entries.hasNext()) {
                val url = entries.next()
                val value = archiver.resources[url]?.dataUri ?: continue
                chunkNo.element++
                ChunkLoopTask(url, value, chunkSize, archiver, webView, onFail, chunkNo, entries, chunkMaxChars, onDone).invoke()
                return
            }
            onDone()
        }

        /** Opens window.__WV_BIG[key] and sends value into it in pieces of chunkLimit characters, then runs next. */
        @JvmStatic
        fun sendChunked(archiver: MhtmlArchiver, webView: WebView, onFail: (Throwable) -> Unit, key: String, value: String, chunkLimit: Int, next: () -> Unit) {
            val encKey = encodeForJs(key)
            val count = (value.length + chunkLimit - 1) / chunkLimit
            evalStep(archiver, webView, "b[\"$encKey\"]=[];return \"OK\";", onFail) {
                ResolveValueAction(value, count, archiver, encKey, chunkLimit, next, webView, onFail).invoke()
            }
        }

        /**
         * Pushes piece index of the count pieces of valueRaw onto window.__WV_BIG[key] (key already
         * escaped for JavaScript) and goes on with the next; after the last the pieces are joined
         * into window.__WV_MAP[key] and onNext runs.
         */
        @JvmStatic
        fun resolveValue(
            index: Ref.IntRef, valueRaw: String, count: Int, archiver: MhtmlArchiver, key: String, chunkSize: Int,
            onNext: () -> Unit, webView: WebView, onFail: (Throwable) -> Unit,
        ) {
            if (index.element >= count) {
                evalStep(archiver, webView, "m[\"$key\"]=(b[\"$key\"]||[]).join(\"\");delete b[\"$key\"];return \"OK\";", onFail) { onNext() }
                return
            }
            val start = index.element * chunkSize
            val piece = JSONObject.quote(valueRaw.substring(start, minOf(valueRaw.length, start + chunkSize)))
            evalStep(archiver, webView, "(b[\"$key\"]=b[\"$key\"]||[]).push($piece);return \"OK\";", onFail) {
                index.element++
                ResolveIndexedValueAction(index, valueRaw, count, archiver, key, chunkSize, onNext, webView, onFail).invoke()
            }
        }

        /** resolveValue for a coroutine that resumes on either outcome. */
        @JvmStatic
        fun applyValue(
            index: Ref.IntRef, value: String, key: String, count: Int, chunkSize: Int, archiver: MhtmlArchiver,
            onSuccess: ResumeUnitOnSuccess, webView: WebView, onError: ResumeUnitOnError,
        ) {
            resolveValue(index, value, count, archiver, key, chunkSize, onSuccess, webView, onError)
        }

        /**
         * Sends the entries' values, already split into pieces, to window.__WV_MAP: each piece
         * through ChunkInjectAction, then NextChunkAction for the next entry; index counts the
         * entries sent, chunkNo the pieces. Runs onDone after the last entry.
         */
        @JvmStatic
        fun injectNextChunk(
            archiver: MhtmlArchiver, webView: WebView, chunkNo: Ref.IntRef, entries: MutableIterator<Map.Entry<String, List<String>>>,
            chunkMaxChars: Ref.IntRef, index: Int, onFail: (Long?) -> Unit, onDone: () -> Unit,
        ) {
            if (archiver.cancelled.get()) return
            if (!entries.hasNext()) {
                onDone()
                return
            }
            val (key, pieces) = entries.next()
            var next: () -> Unit = NextChunkAction(archiver, webView, chunkNo, entries, chunkMaxChars, index + 1, onFail, onDone)
            for (i in pieces.indices.reversed()) next = ChunkInjectAction(pieces[i], key, i, pieces.size, archiver, onFail, webView, next)
            chunkNo.element += pieces.size
            next()
        }

        /**
         * Stores value as piece index of count in window.__WV_BIG[key]; once the page holds all
         * count pieces they are joined into window.__WV_MAP[key]. stored gets the number of pieces
         * the page holds. A failure reports index.
         */
        @JvmStatic
        fun injectChunkedValue(
            stored: Ref.IntRef, value: String, key: String, index: Int, count: Int, archiver: MhtmlArchiver,
            onFail: (Long?) -> Unit, webView: WebView, onDone: () -> Unit,
        ) {
            val k = JSONObject.quote(key)
            evalStep(
                archiver, webView,
                "var a=b[$k]=b[$k]||[];a[$index]=" + JSONObject.quote(value) + ";var n=0;for(var i=0;i<$count;i++){if(a[i]!==undefined)n++;}" +
                    "if(n==$count){m[$k]=a.join(\"\");delete b[$k];}return String(n);",
                { onFail(index.toLong()) },
            ) {
                stored.element = it.toInt()
                onDone()
            }
        }

        /** Evaluates js under tag once webView is attached, as evalScript does. */
        @JvmStatic
        fun injectScript(archiver: MhtmlArchiver, webView: WebView, tag: String, js: String, onSuccess: (String?) -> Unit, onError: (Throwable) -> Unit) {
            runWithWebView(archiver, webView, tag) { evalScript(archiver, webView, tag, js, onSuccess, onError) }
        }

        /** Runs script and hands its result to callback; a failed run hands it null. */
        @JvmStatic
        fun injectCallback(archiver: MhtmlArchiver, webView: WebView, script: String, callback: (String?) -> Unit) {
            evalScript(archiver, webView, "INJECT_CALLBACK", script, callback) { callback(null) }
        }

        /**
         * Evaluates body in the page with b = window.__WV_BIG and m = window.__WV_MAP; an "ERR"
         * answer or a thrown error goes to onFail, any other answer to onOk.
         */
        private fun evalStep(archiver: MhtmlArchiver, webView: WebView, body: String, onFail: (Throwable) -> Unit, onOk: (String) -> Unit) {
            if (archiver.cancelled.get()) return
            webView.evaluateJavascript(
                "(function(){try{var b=window.__WV_BIG=window.__WV_BIG||{};var m=window.__WV_MAP=window.__WV_MAP||{};$body}catch(e){return \"ERR:\"+e;}})();"
            ) { raw ->
                val result = try {
                    decode(raw)
                } catch (t: Throwable) {
                    "ERR:$t"
                }
                if (result.startsWith("ERR")) onFail(IllegalStateException(result)) else onOk(result)
            }
        }


        /** A REWRITE report that is not ok fails here; the page then keeps its own references. */
        @JvmStatic
        fun applyRewriteResult(archiver: MhtmlArchiver, result: RewriteResult, url: String, webView: WebView) {
            if (!result.ok) throw IllegalStateException("REWRITE failed for $url: " + result.err)
        }

        /** One MIME header line with its CRLF, in charset. */
        @JvmStatic
        fun encodeLine(charset: Charset, line: String): ByteArray = (line + CRLF).toByteArray(charset)

        /**
         * Ends a failed archive once: closes the stream, then tells the error handler and the
         * continuation. Later calls with the same flag do nothing.
         */
        @JvmStatic
        fun reportError(continuation: (Any?) -> Any?, done: AtomicBoolean, out: OutputStream, onError: (Any?) -> Any?, t: Throwable) {
            if (!done.compareAndSet(false, true)) return
            try {
                out.close()
            } catch (_: Throwable) {
            }
            onError(t)
            continuation(t)
        }

        /** Unwraps an evaluateJavascript result, which arrives JSON-encoded, to its plain text. */
        @JvmStatic
        fun decode(raw: String?): String {
            if (raw == null || raw == "null") return ""
            val s = raw.trim()
            return if (s.startsWith("\"")) JSONArray("[$s]").getString(0) else s
        }

        /** Runs block on webView once it is attached. */
        @JvmStatic
        fun runWithWebView(archiver: MhtmlArchiver, webView: WebView, tag: String, block: () -> Any?) {
            archiver.runTask(webView, tag, 0, 200, 16L, block)
        }

        /** An empty, fragment-only, data:, blob:, about: or javascript: address is never fetched. */
        @JvmStatic
        fun shouldSkipUrl(u: String?): Boolean {
            val s = u?.trim() ?: return true
            return s.isEmpty() || s.startsWith("#") ||
                Regex("^(data|blob|about|javascript):", RegexOption.IGNORE_CASE).containsMatchIn(s)
        }

        /** A stylesheet is resolved last, as it may refer to the other resources. */
        @JvmStatic
        fun isSkippable(url: String, mimeType: String?): Boolean =
            mimeType?.lowercase()?.trim() == "text/css" || url.lowercase().substringBefore('?').endsWith(".css")

        @JvmStatic
        fun isRemoteUrl(u: String): Boolean {
            val s = u.trim().lowercase()
            return s.startsWith("http://") || s.startsWith("https://") || s.startsWith("//")
        }

        @JvmStatic
        fun isAbsoluteUrl(u: String): Boolean =
            Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:").containsMatchIn(u.trim()) || u.trim().startsWith("//")

        /** The url without its fragment, the form resources are cached under. */
        @JvmStatic
        fun normalizeUrl(u: String): String = u.trim().substringBefore('#')

        /** rel resolved against base; rel itself when that fails. */
        @JvmStatic
        fun resolveUrl(base: String, rel: String): String =
            try {
                URL(URL(base), rel.trim()).toString()
            } catch (_: Throwable) {
                rel
            }

        /** s escaped for a double-quoted JavaScript string. */
        @JvmStatic
        fun encodeForJs(s: String): String = JSONObject.quote(s).let { it.substring(1, it.length - 1) }

        /** The fetch destination of url, from its extension. */
        @JvmStatic
        fun sourceFor(archiver: MhtmlArchiver, url: String): String {
            val path = url.lowercase().substringBefore('?').substringBefore('#')
            return when {
                path.endsWith(".css") -> "style"
                path.endsWith(".js") || path.endsWith(".mjs") -> "script"
                Regex("\\.(png|jpe?g|gif|webp|svg|bmp|ico|avif)$").containsMatchIn(path) -> "image"
                Regex("\\.(woff2?|ttf|otf|eot)$").containsMatchIn(path) -> "font"
                else -> "empty"
            }
        }

        /** The request headers a browser sends for a dest subresource of pageUrl. */
        @JvmStatic
        fun headersFor(archiver: MhtmlArchiver, pageUrl: String, dest: String): Map<String, String> {
            val headers = LinkedHashMap<String, String>()
            if (pageUrl.isNotBlank()) headers["Referer"] = pageUrl
            headers["Sec-Fetch-Dest"] = dest
            headers["Accept"] = when (dest) {
                "style" -> "text/css,*/*;q=0.1"
                "image" -> "image/avif,image/webp,image/*,*/*;q=0.8"
                else -> "*/*"
            }
            return headers
        }

        /**
         * Fetches url (the cached copy when there is one), caches it and returns it as a WebView
         * response with the fetch result; the response is null when the fetch failed.
         */
        @JvmStatic
        fun fetch(archiver: MhtmlArchiver, url: String, headers: Map<String, String>, referer: String?): Pair<WebResourceResponse?, FetchResult> {
            val key = normalizeUrl(url)
            archiver.resources[key]?.let {
                return WebResourceResponse(it.mimeType, it.encoding, ByteArrayInputStream(it.data)) to
                    FetchResult(true, url, url, 200, it.data.size, it.mimeType, it.encoding)
            }
            try {
                val request = Request.Builder().url(url)
                for ((k, v) in headers) request.header(k, v)
                if (!referer.isNullOrBlank() && !headers.containsKey("Referer")) request.header("Referer", referer)
                httpClient.newCall(request.build()).execute().use { response ->
                    val finalUrl = response.request.url.toString()
                    if (!response.isSuccessful) {
                        return null to FetchResult(false, url, finalUrl, response.code)
                    }
                    val data = response.body?.bytes() ?: ByteArray(0)
                    val contentType = response.body?.contentType()
                    val mime = contentType?.let { it.type + "/" + it.subtype }
                    val encoding = contentType?.charset()?.name()
                    archiver.resources.put(Resource(key, url, mime, encoding, data))
                    return WebResourceResponse(mime, encoding, ByteArrayInputStream(data)) to
                        FetchResult(true, url, finalUrl, response.code, data.size, mime, encoding)
                }
            } catch (t: Throwable) {
                return null to FetchResult(false, url, url, -1)
            }
        }
    }
}
