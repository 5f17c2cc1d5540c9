/*
 * Ends the link-prefetch stage and starts the image harvest. invoke reports
 * FINISH_PREFETCH_LINK_SCRIPT to finishCallback, wraps the next handlers in a JsonListCallback,
 * and hands a page script to the archiver's runScript. The script's JSON array of absolute image
 * URLs goes to that callback, and errors go to the request's invoke. The callback is given the
 * same WebView and request that this task holds.
 */
package app.webarchive

import android.os.SystemClock
import android.webkit.WebView
import app.ui.handlers.WebViewFactory
import androidx.work.impl.model.FailureForwarder
import chat.screen.ActionClickHandler

/** Marks the link-prefetch stage as finished, then runs the script that collects image and srcset URLs. */
class PrefetchScriptTask(
    val finishCallback: WebViewFactory,
    val cache: MhtmlArchiver,
    val webView: WebView,
    val script: String,
    val request: FailureForwarder,
    val urlHarvestTask: UrlHarvestTask
) : () -> Any {
    /**
     * Returns Unit without waiting for the script; the harvested list arrives only through the
     * JsonListCallback built below, and a failure only through request. The script gathers URLs in
     * a fixed order: each image's currentSrc and src, then picture source and img srcset, then img
     * data-src, then elements with data-srcset or data-lazy-srcset.
     */
    override fun invoke(): Any {
        // Local copy of the request property, read once and captured by the error lambda passed to
        // runScript.
        val request = request
        // The stage is reported before the image script starts, so finishCallback sees
        // FINISH_PREFETCH_LINK_SCRIPT even when runScript later fails.
        finishCallback.invoke(MhtmlArchiver.Stage.FINISH_PREFETCH_LINK_SCRIPT)
        // The callback receives the stored script field rather than the inline image script,
        // together with the WebView, archiver and request. An ActionClickHandler built from 1,
        // finishCallback and urlHarvestTask is passed as its first argument.
        val callback = JsonListCallback(
            ActionClickHandler(1, finishCallback, urlHarvestTask),
            cache,
            webView,
            script,
            request
        )

        // Duplicates are judged on the resolved absolute href, so "a.png" and its full URL count
        // once. Because the first occurrence wins, the 500 cap drops entries from the data-src and
        // data-srcset groups before any document.images entry. In the w branch, entries without a
        // w descriptor are dropped once any entry has one, and a lone w entry yields one URL. In
        // the x branch, 1x and 2x are matched within 0.001; "1.5x, 3x" has neither, so it keeps
        // 1.5x and then 3x. A URL that the URL constructor rejects is dropped.
        SystemClock.elapsedRealtime()
        // The script skips empty, data:, blob:, about:, javascript: and "#" URLs, turns "&amp;"
        // entities back into "&", resolves each URL against document.baseURI, and keeps first-seen
        // order with no duplicates. currentSrc is pushed before src, so the candidate the page
        // actually rendered comes first. Each srcset is cut to at most two URLs. With w
        // descriptors it keeps the smallest and the one at index floor((n-1)/2) of the sorted
        // list, so "320w, 640w, 960w, 1280w" gives 320w and 640w, while "480w, 960w" gives only
        // 480w. With only x descriptors it keeps 1x and 2x, otherwise the two smallest. With no
        // descriptors it keeps the first two. The result is capped at 500 URLs and returned as a
        // JSON string.
        cache.runScript(
            webView, "PREFETCH_IMG_AND_SRCSET_MAX2",
            """
        (function () {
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
    
          function decodeEntitiesForUrl(s) {
            // outerHTML由来の &amp;amp; → &amp; → &
            return String(s || "")
              .replace(/&amp;amp;/g, "&amp;")
              .replace(/&amp;/g, "&");
          }
    
          function toAbs(u) {
            try { return new URL(u, document.baseURI).href; }
            catch (e) { return null; }
          }
    
          function pushAbs(abs) {
            if (!abs) return;
            if (seen.has(abs)) return;
            seen.add(abs);
            out.push(abs);
          }
    
          function pushUrl(u) {
            if (isSkippable(u)) return;
            const abs = toAbs(decodeEntitiesForUrl(u));
            if (!abs) return;
            pushAbs(abs);
          }
          
          
          // ---- srcset を最大2件に間引く 
            // - w descriptor があれば: 最小w + 中央に近いw（最大2件）
            // - x descriptor のみなら: 1x + 2x（あれば）/ なければ最小x+次点
            // - descriptor無しなら先頭2件
            function pickUpToTwoFromSrcset(srcsetValue) {
              if (!srcsetValue) return [];
              const parts = String(srcsetValue).split(",").map(p => p.trim()).filter(Boolean);
              const candidates = [];
    
              for (const part of parts) {
                // "URL 480w" / "URL 2x" / "URL"
                const m = part.match(/^(\S+)(?:\s+(.+))?$/);
                if (!m) continue;
                const rawUrl = m[1];
                const desc = (m[2] || "").trim();
    
                // parse descriptor
                let w = null;
                let x = null;
    
                const mw = desc.match(/(\d+)\s*w/i);
                if (mw) w = parseInt(mw[1], 10);
    
                const mx = desc.match(/(\d+(?:\.\d+)?)\s*x/i);
                if (mx) x = parseFloat(mx[1]);
    
                candidates.push({ url: rawUrl, w, x, desc });
              }
    
              if (candidates.length === 0) return [];
    
              const hasW = candidates.some(c => typeof c.w === "number" && isFinite(c.w));
              if (hasW) {
                const wList = candidates
                  .filter(c => typeof c.w === "number" && isFinite(c.w))
                  .sort((a, b) => a.w - b.w);
    
                // 1) 最小
                const first = wList[0];
    
                // 2) 中央に近い（=中間品質）
                const midIndex = Math.floor((wList.length - 1) / 2);
                const second = wList.length >= 2 ? wList[midIndex] : null;
    
                const picked = [];
                picked.push(first.url);
    
                if (second && second.url !== first.url) picked.push(second.url);
    
                // 念のため2件に制限
                return picked.slice(0, 2);
              }
    
              const hasX = candidates.some(c => typeof c.x === "number" && isFinite(c.x));
              if (hasX) {
                const xList = candidates
                  .filter(c => typeof c.x === "number" && isFinite(c.x))
                  .sort((a, b) => a.x - b.x);
    
                // 1x があるか？
                const oneX = xList.find(c => Math.abs(c.x - 1.0) < 0.001);
                const twoX = xList.find(c => Math.abs(c.x - 2.0) < 0.001);
    
                const picked = [];
                if (oneX) picked.push(oneX.url);
                else picked.push(xList[0].url);
    
                if (twoX && !picked.includes(twoX.url)) picked.push(twoX.url);
                else if (xList.length >= 2 && !picked.includes(xList[1].url)) picked.push(xList[1].url);
    
                return picked.slice(0, 2);
              }
    
              // descriptor無し → 先頭2件
              return candidates.map(c => c.url).slice(0, 2);
            }
    
            // img: currentSrc を最優先で拾う（srcset間引きの副作用を打ち消す）
            Array.from(document.images || []).forEach(img => {
              try { pushUrl(img.currentSrc); } catch(e) {}
              pushUrl(img.getAttribute("src"));
            });
    
          // picture source[srcset] / img[srcset]
          document.querySelectorAll("picture source[srcset], img[srcset]").forEach(el => {
            const srcsetValue = el.getAttribute("srcset");
            const picked = pickUpToTwoFromSrcset(srcsetValue);
            picked.forEach(u => pushUrl(u));
          });
    
          // lazy系 data-src / data-srcset も（サイトによっては必須）
          document.querySelectorAll("img[data-src]").forEach(img => {
            pushUrl(img.getAttribute("data-src"));
          });
    
          ["data-srcset", "data-lazy-srcset"].forEach(attr => {
            document.querySelectorAll("[" + attr + "]").forEach(el => {
              const v = el.getAttribute(attr);
              const picked = pickUpToTwoFromSrcset(v);
              picked.forEach(u => pushUrl(u));
            });
          });
    
          return JSON.stringify(out.slice(0, 500));
        })();
        """.trimIndent(),
            0, 5, 50,
            callback,
            { request(it) }
        )
        // The return value carries nothing; callers must take results from the callbacks handed to
        // runScript.
        return Unit
    }
}
