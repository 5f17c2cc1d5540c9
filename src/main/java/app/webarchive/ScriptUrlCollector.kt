/*
 * Starts the script-gathering stage of archiving. It reports that the CSS stage is finished, runs
 * a page script in the WebView that gathers absolute stylesheet, module and script URLs, and hands
 * the JSON result to a ScriptListCallback. A PrefetchScriptTask is built in advance with the same
 * WebView, page URL and error forwarder, and it goes to that callback as its finisher, so the next
 * step runs from there rather than from here.
 */
package app.webarchive

import android.os.SystemClock
import android.webkit.WebView
import androidx.work.impl.model.FailureForwarder
import app.ui.handlers.WebViewFactory

// Runs once the CSS prefetch is done: collects stylesheet and script URLs from the page
class ScriptUrlCollector(
    private val stageListener: WebViewFactory,
    private val owner: MhtmlArchiver,
    private val webView: WebView,
    private val pageUrl: String,
    private val onError: FailureForwarder,
    private val urlHarvestTask: UrlHarvestTask
) : Function0<Unit> {
    /**
     * Must run on the thread that owns the WebView, since evaluateJavascript is a WebView call.
     */
    override fun invoke() {
        // The stage is reported before the script runs, so listeners see the CSS stage end even if
        // evaluation later fails.
        stageListener.invoke(MhtmlArchiver.Stage.FINISH_PREFETCH_CSS)
        // The finisher is only created and passed along here; the callback decides when it runs.
        val finisher = PrefetchScriptTask(stageListener, owner, webView, pageUrl, onError, urlHarvestTask)
        SystemClock.elapsedRealtime()
        // The script keeps one entry per absolute URL. Each candidate is trimmed, entity-decoded
        // through a textarea when it contains '&' (with a fallback that replaces &amp;), and
        // resolved against document.baseURI. It is skipped if it is empty, cannot be parsed or was
        // already seen, so 'a.css?x=1&amp;y=2' and its absolute form give one entry. Sources are
        // link tags with rel stylesheet, modulepreload or preload as=style, loaded
        // document.styleSheets, every script[src] whatever its origin, and resource timing entries
        // whose initiatorType is script, which catches scripts added at runtime. The result is the
        // array as a JSON string.
        webView.evaluateJavascript(
            "(function () {\n            const out = [];\n            const seen = new Set();\n            \n            function push(u) {\n               if (!u) return;\n               u = String(u).trim();\n               if (!u) return;\n               // HTML entity decode\uff08&amp; \u7b49\uff09\u2014\u6c4e\u7528\n               try{\n                 if (u.indexOf(\"&\") >= 0){\n                   const ta = document.createElement(\"textarea\");\n                   ta.innerHTML = u;\n                   u = ta.value;\n                 }\n               }catch(e){\n                 u = u.replace(/&amp;/gi, \"&\");\n               }\n               try {\n                 const abs = new URL(u, document.baseURI).href;\n                 if (!seen.has(abs)) { seen.add(abs); out.push(abs); }\n               } catch (e) {}\n            }\n            \n            function relTokens(el){\n              return String(el.getAttribute('rel') || '').toLowerCase().trim().split(/\\s+/).filter(Boolean);\n            }\n            \n            function hasRel(el, token){\n              return relTokens(el).includes(token);\n            }\n            \n            function asLower(el){\n              return String(el.getAttribute('as') || '').toLowerCase().trim();\n            }\n            \n            // ---- link (stylesheet / preload as=style / modulepreload) \u3092\u30c8\u30fc\u30af\u30f3\u3067\u5224\u5b9a\n            Array.from(document.querySelectorAll('link[href]')).forEach(l => {\n              if (hasRel(l,'stylesheet')) push(l.getAttribute('href'));\n              if (hasRel(l,'preload') && asLower(l)==='style') push(l.getAttribute('href'));\n              // ESModules\u7cfb\u3067\u5fc5\u8981\u306b\u306a\u308b\u3053\u3068\u304c\u3042\u308b\uff08\u6c4e\u7528\u306e\u4fdd\u967a\uff09\n              if (hasRel(l,'modulepreload')) push(l.getAttribute('href'));\n            });\n            // ---- \u201c\u5b9f\u969b\u306b\u30ed\u30fc\u30c9\u6e08\u307f\u201d \u306eCSS\u3082\u62fe\u3046\uff08rel\u53d6\u308a\u3053\u307c\u3057\u5bfe\u7b56\uff09\n            try {\n              Array.from(document.styleSheets || []).forEach(ss => { if (ss && ss.href) push(ss.href); });\n            } catch(e) {}\n            \n            // ---- script: \u201c\u5b9f\u969b\u306b\u30ed\u30fc\u30c9\u3055\u308c\u305f\u201d resource \u3092\u512a\u5148\u3057\u3066\u62fe\u3046\uff08\u6c4e\u7528\uff09 ----\n            (function(){\n              // 1) DOM\u4e0a\u306e script[src] \u306f\u307e\u305a\u5168\u90e8\u5019\u88dc\u306b\uff08\u540c\u4e00\u30aa\u30ea\u30b8\u30f3\u7e1b\u308a\u3092\u64a4\u5ec3\uff09\n              document.querySelectorAll('script[src]').forEach(s => {\n                push(s.getAttribute('src'));\n              });\n\n              // 2) performance entries \u304b\u3089 script \u3092\u8ffd\u52a0\uff08\u52d5\u7684\u30ed\u30fc\u30c9\u5bfe\u7b56\uff09\n              try{\n                const ents = performance.getEntriesByType('resource') || [];\n                ents.forEach(e => {\n                  // initiatorType \u306f\u30d6\u30e9\u30a6\u30b6\u4f9d\u5b58\u3060\u304c \"script\" \u3092\u512a\u5148\n                  if (e && e.initiatorType === 'script' && e.name) push(e.name);\n                });\n              }catch(e){}\n            })();\n                //            // script[src]\uff1a\u540c\u4e00\u30aa\u30ea\u30b8\u30f3\u306e\u307f\uff08\u5e83\u544a\u7cfb\u3092\u9664\u5916\uff09\n                //             document.querySelectorAll('script[src]').forEach(s => {\n                //               const u = s.getAttribute('src');\n                //               if(!u) return;\n                //               try {\n                //                 const abs = new URL(u, document.baseURI);\n                //                 if (abs.origin === location.origin) {\n                //                   push(u);\n                //                 }\n                //               } catch(e){}\n                //             });\n            return JSON.stringify(out);\n            })();",
            ScriptListCallback(100, owner, webView, pageUrl, onError, finisher)
        )
    }
}
