/*
 * Builds the set of resource URLs a saved page needs, then starts sending resources to the page in
 * chunks. It first asks the page for its stylesheet, preload and image URLs. It then repeatedly
 * scans cached stylesheets for url() and @import references and trims the resource cache to what
 * was found plus cached CSS. Next it publishes CSS directory prefixes to the page as
 * window.__WV_CSS_BASES. Only after that injection does it run the chunked transfer, which is
 * given WebViewDataUriRewriter as its next step.
 */
package app.webarchive

import kotlinx.coroutines.CoroutineScope
import android.net.Uri
import android.os.SystemClock
import android.webkit.WebView
import androidx.room.StageListenerAdapter
import androidx.work.impl.model.ResourceValueGetter
import app.cpc.navigation.ClickAction
import app.serialization.PolymorphicDescriptorInit
import app.ui.handlers.ResultCallbackAction
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import java.nio.charset.Charset
import java.util.Locale

class UrlHarvestTask(
    private val scope: CoroutineScope,
    private val uri: Uri,
    private val webView: WebView,
    private val progress: StageListenerAdapter,
    private val failureCallback: PolymorphicDescriptorInit,
    private val owner: MhtmlArchiver,
    private val baseUrl: String,
    private val charset: Charset,
    private val doneCallback: ClickAction
) : () -> Unit {
  override fun invoke(): Unit {
    val q1 = HarvestResultCallback(progress, owner)

    val r1 = HarvestErrorCallback()

    // The page script returns a JSON array of absolute, deduplicated URLs, decoding HTML entities
    // first. On any error it returns an empty array.
    MhtmlArchiver.evalScript(
  owner,
  webView,
  "FINAL_HARVEST_REFERENCED",
  """(function(){
  try{
    const out = [];
    const seen = new Set();
    function push(u){
      if(!u) return;
      u = String(u).trim();
      if(!u) return;
      // HTML属性由来の &amp; を復号（汎用）
      try {
          if (u && String(u).indexOf("&") >= 0) {
            const ta = document.createElement("textarea");
            ta.innerHTML = String(u);
            u = ta.value;
          }
      } catch(e) {
          u = String(u || "").replace(/&amp;/gi, "&");
      }
      try{
        const abs = new URL(u, document.baseURI).href;
        if(!seen.has(abs)){ seen.add(abs); out.push(abs); }
      }catch(e){}
    }
    // link stylesheet / preload as=style / modulepreload
    Array.from(document.querySelectorAll("link[href]")).forEach(l=>{
      const rel = String(l.getAttribute("rel")||"").toLowerCase().split(/\s+/);
      if(rel.includes("stylesheet")) push(l.getAttribute("href"));
      if(rel.includes("preload") && String(l.getAttribute("as")||"").toLowerCase()==='style') push(l.getAttribute("href"));
      if(rel.includes("modulepreload")) push(l.getAttribute("href"));
    });
    // loaded stylesheets (real)
    try{ Array.from(document.styleSheets||[]).forEach(ss=>{ if(ss && ss.href) push(ss.href); }); }catch(e){}
    // img currentSrc/src
    Array.from(document.images||[]).forEach(img=> push(img.currentSrc || img.getAttribute("src")));
    return JSON.stringify(out);
  }catch(e){
    return JSON.stringify([]);
  }
})();""".trimIndent(),
  q1,
  r1
)
    // A LinkedHashSet keeps discovery order and drops duplicates.
    val set = LinkedHashSet<String>()
    set.addAll(owner.discoveredUrls)
    // Holds the stylesheet URLs already scanned and is passed to CssUrlPredicate when choosing the
    // next batch.
    val set1 = HashSet<String>()
    var i = 0
    var cache: MhtmlArchiver.ResourceCache
    var changed: Boolean
    // Follows url(...) and @import references inside cached stylesheets until nothing new turns up
    do {
        // cache is assigned before any break, so it is always set when it is used after the loop.
        cache = owner.resources
        // At most 10 rounds, each taking up to 200 URLs, bound the work on deeply chained imports.
        if(i >= 10) {
            break
        }
        i = i + 1
        val predicate = CssUrlPredicate(
  0,
  owner,
  set1
)
        val arg = set.asSequence().filter { predicate(it) as Boolean }.take(200).toList()
        if(arg.isEmpty()) {
            break
        }
        changed = false
        for(s in arg) {
            set1.add(s)
            // A URL missing from the cache is still recorded in set1 before it is skipped.
            val entry = cache.get(s) ?: continue
            val d = entry.data
            val c1 = entry.encoding ?: "UTF-8"
            // Falls back to UTF-8 when the entry has no encoding or names one the JVM rejects.
            val s2 = try {
                String(d, Charset.forName(c1))
            } catch(_: Throwable) {
                String(d, Charsets.UTF_8)
            }
            val set2 = LinkedHashSet<String>()
            for(m in owner.cssUrlPattern.findAll(s2)) {
                owner.addCandidate(s, set2, m.groupValues[1])
            }
            for(m in owner.cssImportPattern.findAll(s2)) {
                owner.addCandidate(s, set2, m.groupValues[2])
            }
            val size = set.size
            set.addAll(set2)
            // The loop repeats only if some stylesheet added a URL that was not already in the
            // set.
            if(set.size != size) {
                changed = true
            }
        }
    } while(changed)
    progress.invoke(MhtmlArchiver.Stage.FINISH_BUILD_URL_CLOSURE)
    val capacity = set.size + 200
    val retained = LinkedHashSet<String>(capacity)
    retained.addAll(set)
    // Up to 200 cached stylesheets are kept even if no harvested URL refers to them.
    retained.addAll(
        cache.values().asSequence().filter { entry ->
            val mime = (entry.mimeType ?: "").lowercase(Locale.ROOT)
            mime.contains("text/css") || entry.url.lowercase(Locale.ROOT).contains(".css")
        }.map { ResourceValueGetter(1).invoke(it) as String }.take(200).toList()
    )
    cache.retainOnly(retained)
    SystemClock.elapsedRealtime()
    // The sequence is lazy, so entries are produced only when harvestStep iterates them.
    val entrySequence = sequence { with(owner) { emitChunkEntries(set) } }
    val harvestStep: () -> Unit = {
        val entries = entrySequence.iterator()
        val v1_ = WebViewDataUriRewriter(scope, uri, webView, progress, failureCallback, owner, baseUrl, charset, doneCallback)
        val o2_ = ResultCallbackAction(failureCallback, 1)
        val client = MhtmlArchiver.httpClient
        SystemClock.elapsedRealtime()
        val chunkMaxChars = Ref.IntRef()
        chunkMaxChars.element = 1200000
        val chunkNo = Ref.IntRef()
        try {
            owner.cancelled.set(false)
            // chunkNo starts at 0 and chunkMaxChars at 1,200,000. Both are passed as shared refs,
            // so later chunk steps see the same values.
            MhtmlArchiver.processChunks(owner, webView, chunkNo, entries, chunkMaxChars, 240000, o2_, v1_)
        } catch(e: Throwable) {
            // A thrown exception marks the archiver as failed and is reported through the failure
            // action instead of escaping.
            owner.failed = true
            o2_.invoke(e)
        }
    }
    val seq = cache.values().asSequence().filter(
  { CssResourcePredicate(0).invoke(it) as Boolean }
).map(UrlDirectoryPrefix()::invoke)
    // At most 50 distinct directory prefixes of CSS resources are published.
    val arg = seq.distinct().take(50).toList()
    val string = JSONArray(arg).toString()
    val contents = ("\n        (function(){\n          try{\n            window.__WV_CSS_BASES = " + string + ";\n            return window.__WV_CSS_BASES.length;\n          }catch(e){ return \"ERR:\"+e; }\n        })();\n    ").trimIndent()
    val cssInjectRunnable = JsEvalTask(
        webView, contents,
        harvestStep
    )
    // harvestStep is handed to JsEvalTask as its continuation, so chunk sending is tied to the CSS
    // bases script.
    owner.injectScript(
        webView,
        "INJECT_CSS_BASES", 0, 200, 16L, cssInjectRunnable
    )
  }
}
