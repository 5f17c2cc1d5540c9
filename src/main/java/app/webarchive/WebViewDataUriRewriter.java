/*
 * Builds one JavaScript program that edits the page loaded in a WebView so that images,
 * stylesheets, scripts and CSS url() references point at data: URIs found in a window.__WV_MAP
 * lookup, then passes it to MhtmlArchiver.inject. invoke reports the
 * FINISH_CHANGE_RESOURCES_REFERENCE_STATIC stage first, then assembles the script around
 * injector.helperScript. It wraps that script with the stored callbacks in a RewriteAction and an
 * InjectScriptAction, and calls inject with an InjectRequest that names the POST_INJECT_CSS,
 * POST_INJECT_LIST_MISSING_CSS and POST_REINJECT_VERIFY steps. The script changes the live DOM in
 * place and returns a JSON report of hits, misses and diagnostics. Each field is final, so invoke
 * carries nothing over from one call to the next.
 */
package app.webarchive;

import android.net.Uri;
import android.os.SystemClock;
import android.webkit.WebView;

import app.cpc.navigation.ClickAction;
import app.serialization.PolymorphicDescriptorInit;
import kotlin.text.StringsKt;

import java.nio.charset.Charset;
import kotlin.jvm.functions.Function0;

/**
 * WebView asset -> dataURI rewriter.
 *
 * <p>Reports FINISH_CHANGE_RESOURCES_REFERENCE_STATIC, builds the dataURI rewrite script and hands it,
 * together with the POST_INJECT_CSS / POST_INJECT_LIST_MISSING_CSS / POST_REINJECT_VERIFY steps,
 * to {@link MhtmlArchiver#inject}.
 */
public final class WebViewDataUriRewriter implements Function0<Object> {
    /**
     * All fields are set once in the constructor and only read afterwards. doneCallback, failureCallback,
     * scope, uri and charset are only handed on to RewriteContext; invoke uses none of them
     * directly.
     */
    public final ClickAction doneCallback;
    public final PolymorphicDescriptorInit failureCallback;
    /**
     * Receives exactly one Stage value from invoke, before any script work, and is also handed on
     * to RewriteAction for whatever that object reports later.
     */
    public final androidx.room.StageListenerAdapter stateListener;
    public final kotlinx.coroutines.CoroutineScope scope;
    public final Uri uri;
    /**
     * Supplies helperScript, which is spliced into the rewrite script, and postInjectScript, which
     * is used for two of the request's steps. inject is called on it, and it is also given to
     * RewriteAction and InjectScriptAction.
     */
    public final MhtmlArchiver injector;
    /**
     * Handed to RewriteAction, InjectScriptAction and inject. The in-page script works on whatever
     * document it is evaluated in and never refers to this object.
     */
    public final WebView webView;
    /**
     * Passed unchanged to RewriteAction, InjectScriptAction and inject. The in-page script never
     * sees it and resolves every relative URL against document.baseURI instead.
     */
    public final String baseUrl;
    public final Charset charset;

    /**
     * Stores the nine arguments without checking them and does no other work. A null stateListener
     * or injector only fails later, when invoke dereferences it.
     */
    public WebViewDataUriRewriter(kotlinx.coroutines.CoroutineScope scope, Uri uri, WebView webView, androidx.room.StageListenerAdapter stateListener, PolymorphicDescriptorInit failureCallback, MhtmlArchiver injector, String baseUrl, Charset charset, ClickAction doneCallback) {
        this.stateListener = stateListener;
        this.injector = injector;
        this.webView = webView;
        this.baseUrl = baseUrl;
        this.charset = charset;
        this.uri = uri;
        this.scope = scope;
        this.failureCallback = failureCallback;
        this.doneCallback = doneCallback;
    }

    /**
     * Has no guard against repeated calls. A second call reports the stage again and starts a
     * second inject with a fresh handler, formatter, RewriteAction and runner. Inside the page,
     * only the adopted-style block checks whether it already ran.
     */
    @Override
    public final Object invoke() {
        // The stage is reported before the script text is assembled or anything reaches the
        // WebView, so the listener sees it even if a later step throws.
        stateListener.invoke(MhtmlArchiver.Stage.FINISH_CHANGE_RESOURCES_REFERENCE_STATIC);

        SystemClock.elapsedRealtime();

        // StringsKt.trimIndent drops the blank first and last lines and removes the smallest
        // indentation shared by the non-blank lines, so the wide padding in the literal is not
        // sent to the WebView. helperScript is appended before trimming, so its own lines count
        // toward that shared minimum. An unindented helper line would leave the rest of the
        // script's padding in place, which is harmless to JavaScript.
        String script = StringsKt.trimIndent(new StringBuilder("\n" +
                "                                                        (function() {\n" +
                "                                                         const report = {\n" +
                "                                                            ok: false,\n" +
                "                                                            err: null,\n" +
                "                                                            mapSize: 0,\n" +
                "                                                            sample: null,\n" +
                "                                                            replaced: {\n" +
                "                                                              img: 0,\n" +
                "                                                              linkCss: 0,\n" +
                "                                                              script: 0,\n" +
                "                                                              styleAttrUrl: 0,\n" +
                "                                                              styleTagUrl: 0,\n" +
                "                                                              import: 0\n" +
                "                                                            },\n" +
                "                                                            miss: {\n" +
                "                                                              img: 0,\n" +
                "                                                              linkCss: 0,\n" +
                "                                                              script: 0\n" +
                "                                                            },\n" +
                "                                                            dataUriCountAfter: 0\n" +
                "                                                         };\n" +
                "\n" +
                "                                                      ").append(this.injector.helperScript).append("\n" +
                "                                                \n" +
                "                                                      try {\n" +
                "                                                        const map = window.__WV_MAP || {};\n" +
                "                                                        report.mapSize = Object.keys(map).length;\n" +
                "                                                        \n" +
                "                                                        // report 初期化にカウンタ追加\n" +
                "                                                        report.miss = { img:0, linkCss:0, script:0 };\n" +
                "                                                        report.missTracking = { script:0 };\n" +
                "\n" +
                "                                                        // 汎用 tracking 判定（ドメイン固定しない：一般語彙トークン）\n" +
                "                                                        function looksTrackingUrl(abs){\n" +
                "                                                            abs = String(abs || \"\").toLowerCase();\n" +
                "                                                            const tokens = [\"analytics\",\"track\",\"tracking\",\"pixel\",\"beacon\",\"conversion\",\"measure\",\"remarket\",\"tag\",\"gtm\",\"gtag\",\"fbevents\"];\n" +
                "                                                            return tokens.some(t => abs.includes(t));\n" +
                "                                                        }\n" +
                "                                                    \n" +
                "                                                        // ★ map lookup は normalize を通したキーで\n" +
                "                                                        function rewriteUrl(u, base){\n" +
                "                                                          if(!u) return null;\n" +
                "                                                          const abs = normalize(u, base);\n" +
                "                                                          return (abs ? (map[abs] || null) : null);\n" +
                "                                                        }\n" +
                "                                                        \n" +
                "                                                        function splitUrlAndDesc(part) {\n" +
                "                                                          // part: \"URL 2x\" / \"URL 480w\" / \"data:... 1x\" など\n" +
                "                                                          part = part.trim();\n" +
                "                                                          if (!part) return null;\n" +
                "                                                        \n" +
                "                                                          // srcsetのURLは通常「空白を含まない」想定（仕様上も一般的）\n" +
                "                                                          // 先頭の連続非空白を URL、残りを descriptor とする\n" +
                "                                                          const m = part.match(/^(\\S+)(?:\\s+(.+))?$/);\n" +
                "                                                          if (!m) return null;\n" +
                "                                                          return { url: m[1], desc: (m[2] || '').trim() };\n" +
                "                                                        }\n" +
                "                                                        \n" +
                "                                                        function rewriteSrcset(srcsetValue, base) {\n" +
                "                                                          if (!srcsetValue) return srcsetValue;\n" +
                "                                                        \n" +
                "                                                          // srcsetはカンマ区切りの候補文字列\n" +
                "                                                          const parts = srcsetValue.split(',').map(p => p.trim()).filter(Boolean);\n" +
                "                                                          const out = [];\n" +
                "                                                        \n" +
                "                                                          for (const part of parts) {\n" +
                "                                                            const pair = splitUrlAndDesc(part);\n" +
                "                                                            if (!pair) continue;\n" +
                "                                                        \n" +
                "                                                            // URLの実体参照用に entity decode（mapキー一致のため）\n" +
                "                                                            const rawUrl = pair.url;\n" +
                "                                                            const urlForResolve = decodeEntitiesForUrl(rawUrl);\n" +
                "                                                            const desc = pair.desc;\n" +
                "                                                        \n" +
                "                                                            const abs = normalize(urlForResolve, base) || toAbs(urlForResolve, base);\n" +
                "                                                        \n" +
                "                                                            // data: 等はそのまま維持（あなたの既存ロジック踏襲）\n" +
                "                                                            if (isSkippableAbs(abs)) {\n" +
                "                                                              out.push(desc ? (rawUrl + \" \" + desc) : rawUrl);\n" +
                "                                                              continue;\n" +
                "                                                            }\n" +
                "                                                        \n" +
                "                                                            // mapは「正規化後のabs」で検索（既存方針）\n" +
                "                                                            const data = abs ? map[abs] : null;\n" +
                "                                                        \n" +
                "                                                            if (data) {\n" +
                "                                                              out.push(desc ? (data + \" \" + desc) : data);\n" +
                "                                                            } else {\n" +
                "                                                              // ★ここは好みだが、既存実装どおり「abs」を書くのはOK。\n" +
                "                                                              // ただし、見た目をなるべく元のままにしたいなら rawUrl を返す選択肢もある。\n" +
                "                                                              out.push(desc ? (abs + \" \" + desc) : abs);\n" +
                "                                                            }\n" +
                "                                                          }\n" +
                "                                                        \n" +
                "                                                          return out.join(', ');\n" +
                "                                                        }\n" +
                "                        \n" +
                "                                                        function rewriteCssUrlWithFallbackBases(rawUrl, base, which){\n" +
                "                                                          const abs0 = normalize(rawUrl, base);\n" +
                "                                                          if (abs0 && !isSkippableAbs(abs0)) {\n" +
                "                                                            const hit0 = map[abs0];\n" +
                "                                                            if (hit0) return hit0;\n" +
                "                                                          }\n" +
                "                            \n" +
                "                                                          // ★miss時かつ相対っぽいなら、CSS base 候補で再解決\n" +
                "                                                          if (looksRelative(rawUrl)) {\n" +
                "                                                            const bases = window.__WV_CSS_BASES || [];\n" +
                "                                                            for (let i=0; i<bases.length; i++){\n" +
                "                                                              const b = bases[i];\n" +
                "                                                              const abs1 = normalize(rawUrl, b);\n" +
                "                                                              if (!abs1 || isSkippableAbs(abs1)) continue;\n" +
                "                                                              const hit1 = map[abs1];\n" +
                "                                                              if (hit1) return hit1;\n" +
                "                                                            }\n" +
                "                                                          }\n" +
                "                                                          return null;\n" +
                "                                                        }\n" +
                "                                                        \n" +
                "                                                        function lookupDataUriWithFallbackBases(rawUrl, base){\n" +
                "                                                          // 返却形式：{abs, data, byFallback}\n" +
                "                                                          const abs0 = normalize(rawUrl, base);\n" +
                "                                                          if (abs0 && !isSkippableAbs(abs0)) {\n" +
                "                                                            const hit0 = map[abs0];\n" +
                "                                                            if (hit0) return { abs: abs0, data: hit0, byFallback: false };\n" +
                "                                                          }\n" +
                "                                                          if (looksRelative(rawUrl)) {\n" +
                "                                                            const bases = window.__WV_CSS_BASES || [];\n" +
                "                                                            for (let i=0; i<bases.length; i++){\n" +
                "                                                              const b = bases[i];\n" +
                "                                                              const abs1 = normalize(rawUrl, b);\n" +
                "                                                              if (!abs1 || isSkippableAbs(abs1)) continue;\n" +
                "                                                              const hit1 = map[abs1];\n" +
                "                                                              if (hit1) return { abs: abs1, data: hit1, byFallback: true };\n" +
                "                                                            }\n" +
                "                                                          }\n" +
                "                                                          return { abs: abs0 || rawUrl, data: null, byFallback: false };\n" +
                "                                                        }\n" +
                "                                                        \n" +
                "\n" +
                "                                                        function isFontUrl(u){\n" +
                "                                                          u = String(u || \"\").toLowerCase();\n" +
                "                                                          return u.includes(\".woff2\") || u.includes(\".woff\") || u.includes(\".ttf\") ||\n" +
                "                                                                 u.includes(\".otf\") || u.includes(\".eot\");\n" +
                "                                                        }\n" +
                "\n" +
                "                                                \n" +
                "                                                        function rewriteCssText(cssText, base, which){\n" +
                "                                                          if(!cssText) return cssText;\n" +
                "                                                    \n" +
                "                                                          // @import\n" +
                "                                                            cssText = cssText.replace(\n" +
                "                                                              /@import\\s+(?:url\\(\\s*)?[\"']?([^\"')\\s]+)[\"']?\\s*\\)?([^;]*);/ig,\n" +
                "                                                              (all, url, tail) => {\n" +
                "                                                                // abs化 + map lookup（fallback bases も試す）\n" +
                "                                                                const r = lookupDataUriWithFallbackBases(url, base);\n" +
                "                                                            \n" +
                "                                                                // data/blob/about は変換しない（既存仕様維持）\n" +
                "                                                                if (r.abs && isSkippableAbs(r.abs)) return all;\n" +
                "                                                            \n" +
                "                                                                report.cssMissSample = report.cssMissSample || [];\n" +
                "                                                                report.cssMissSampleMax = report.cssMissSampleMax || 20;\n" +
                "                                                            \n" +
                "                                                                if(!r.data){\n" +
                "                                                                  if(report.cssMissSample.length < report.cssMissSampleMax){\n" +
                "                                                                    report.cssMissSample.push({which: which, base: base, abs: r.abs, raw: url});\n" +
                "                                                                  }\n" +
                "                                                                  // ★既存仕様維持：missは削除\n" +
                "                                                                  return '/* removed ' + (r.abs || url) + ' */';\n" +
                "                                                                }\n" +
                "                                                            \n" +
                "                                                                // 任意：fallback で救済できた数をカウント\n" +
                "                                                                report.fallbackImportHit = (report.fallbackImportHit || 0) + (r.byFallback ? 1 : 0);\n" +
                "                                                            \n" +
                "                                                                report.replaced.import++;\n" +
                "                                                                return '@import url(\"' + r.data + '\")' + (tail||'') + ';';\n" +
                "                                                              }\n" +
                "                                                            );\n" +
                "                                                    \n" +
                "                                                          // url(...)\n" +
                "                                                          let urlChanged = 0;\n" +
                "                                                          cssText = cssText.replace(\n" +
                "                                                            /url\\(\\s*([\"']?)([^\"')]+)\\1\\s*\\)/ig,\n" +
                "                                                            (all, q, url) => {\n" +
                "                                                              const abs = normalize(url, base);\n" +
                "                                                              \n" +
                "                                                              // 追加：data/blob/about は変換しない（そのまま返す）\n" +
                "                                                              if(/^data:/i.test(abs) || /^blob:/i.test(abs) || /^about:/i.test(abs)) return all;\n" +
                "                            \n" +
                "                                                              const data = abs ? map[abs] : null;\n" +
                "                                                              // report に CSS miss サンプル枠を追加しておく（冒頭で）\n" +
                "                                                              report.cssMissSample = report.cssMissSample || [];\n" +
                "                                                              report.cssMissSampleMax = report.cssMissSampleMax || 20;\n" +
                "                            \n" +
                "                                                              // url(...) の miss 時\n" +
                "                                                              if(!data){\n" +
                "                                                                if (isFontUrl(abs)) {\n" +
                "                                                                  const pol = (window.__WV_FONT_POLICY || \"SKIP_ALL\");\n" +
                "                                                                  if (pol === \"LEAVE_AS_REMOTE_URL\") {\n" +
                "                                                                    return 'url(\"' + abs + '\") /* left remote font due to policy */';\n" +
                "                                                                  }\n" +
                "                                                                  return 'url(\"\") /* removed font due to policy */';\n" +
                "                                                                }\n" +
                "                                                                if(report.cssMissSample.length < report.cssMissSampleMax){\n" +
                "                                                                  report.cssMissSample.push({which: which, base: base, abs: abs});\n" +
                "                                                                }\n" +
                "                                                                return 'url(\"\") /* removed ' + abs + ' */';\n" +
                "                                                              }\n" +
                "                                                              //if(!data) return 'url(\"\") /* removed ' + abs + ' */';\n" +
                "                                                              urlChanged++;\n" +
                "                                                              return 'url(\"' + data + '\")';\n" +
                "                                                            }\n" +
                "                                                          );\n" +
                "                                                \n" +
                "                                                          if (which === \"styleAttr\") report.replaced.styleAttrUrl += urlChanged;\n" +
                "                                                          if (which === \"styleTag\")  report.replaced.styleTagUrl  += urlChanged;\n" +
                "                                                    \n" +
                "                                                          return cssText;\n" +
                "                                                        }\n" +
                "                                                \n" +
                "                                                    report.missSample = report.missSample || { css: [], js: [], img: [] };\n" +
                "                                                    function pushMiss(kind, abs){\n" +
                "                                                      const arr = report.missSample[kind];\n" +
                "                                                      if (arr && arr.length < 5) arr.push(abs);\n" +
                "                                                    }\n" +
                "            \n" +
                "                                                    \n" +
                "                                                    // ---- 代表サンプルの hit チェック（書換え前の状況） ----\n" +
                "                                                    (function(){\n" +
                "                                                      function abs(u){ try{return new URL(u, document.baseURI).href}catch(e){return u||''} }\n" +
                "                                                      const img = document.querySelector('img');\n" +
                "                                                      const link = document.querySelector('link[rel=\"stylesheet\"]');\n" +
                "                                                      const scr = document.querySelector('script[src]');\n" +
                "                                                      const imgU = img ? (img.currentSrc || img.getAttribute('src') || '') : '';\n" +
                "                                                      const cssU = link ? (link.getAttribute('href') || '') : '';\n" +
                "                                                      const jsU  = scr ? (scr.getAttribute('src') || '') : '';\n" +
                "                                                      const a1 = normalize(imgU, document.baseURI) || abs(imgU);\n" +
                "                                                      const a2 = normalize(cssU, document.baseURI) || abs(cssU);\n" +
                "                                                      const a3 = normalize(jsU,  document.baseURI) || abs(jsU);\n" +
                "                                                      report.sample = {\n" +
                "                                                        img: { u: imgU, key: a1, hit: !!map[a1] },\n" +
                "                                                        css: { u: cssU, key: a2, hit: !!map[a2] },\n" +
                "                                                        js:  { u: jsU,  key: a3, hit: !!map[a3] }\n" +
                "                                                      };\n" +
                "                                                    })();\n" +
                "                                                    \n" +
                "                                                    // ---- script[src] 確定診断ログ（書換え前） ----\n" +
                "                                                    (function(){\n" +
                "                                                      try{\n" +
                "                                                        function head2(s, n){\n" +
                "                                                          s = String(s || \"\");\n" +
                "                                                          return s.length > n ? (s.slice(0, n) + \"...(len=\" + s.length + \")\") : s;\n" +
                "                                                        }\n" +
                "                                                        // 最大10件だけ\n" +
                "                                                        const max = 10;\n" +
                "                                                        let cnt = 0;\n" +
                "                                                        report.scriptDbg = [];\n" +
                "            \n" +
                "                                                        document.querySelectorAll('script[src]').forEach(s => {\n" +
                "                                                          if (cnt >= max) return;\n" +
                "                                                          const raw = s.getAttribute('src') || \"\";\n" +
                "                                                          const abs = normalize(raw, document.baseURI) || toAbs(raw, document.baseURI);\n" +
                "                                                          const hit = !!(abs && map[abs]);\n" +
                "                                                          // “カンマ含むか” “%7C含むか” もフラグにしておく\n" +
                "                                                          const hasComma = raw.indexOf(\",\") >= 0;\n" +
                "                                                          const hasPipeEnc = raw.toLowerCase().indexOf(\"%7c\") >= 0;\n" +
                "                                                          report.scriptDbg.push({\n" +
                "                                                            raw: head2(raw, 140),\n" +
                "                                                            abs: head2(abs, 220),\n" +
                "                                                            hit: hit,\n" +
                "                                                            hasComma: hasComma,\n" +
                "                                                            hasPipeEnc: hasPipeEnc\n" +
                "                                                          });\n" +
                "                                                          cnt++;\n" +
                "                                                        });\n" +
                "            \n" +
                "                                                        report.scriptDbgCount = report.scriptDbg.length;\n" +
                "                                                      }catch(e){\n" +
                "                                                        report.scriptDbgError = String(e);\n" +
                "                                                      }\n" +
                "                                                    })();\n" +
                "                                                    \n" +
                "                                                    // === 追加：noscript を完全削除（保存HTMLから排除）===\n" +
                "                                                    (function removeAllNoscript(){\n" +
                "                                                      try{\n" +
                "                                                        const list = Array.from(document.querySelectorAll('noscript'));\n" +
                "                                                        const total = list.length;\n" +
                "\n" +
                "                                                        // “&lt;link...&gt;” っぽいテキストを含むものが何件あったか（症状の観測用）\n" +
                "                                                        let textHtmlLike = 0;\n" +
                "                                                        for (const ns of list){\n" +
                "                                                          const t = (ns.textContent || '').trim().toLowerCase();\n" +
                "                                                          if (t.includes('<link') || t.includes('<style') || t.includes('<iframe') || t.includes('<img')) {\n" +
                "                                                            textHtmlLike++;\n" +
                "                                                          }\n" +
                "                                                          ns.remove();\n" +
                "                                                        }\n" +
                "                                                        report.noscriptRemoved = { total, textHtmlLike };\n" +
                "                                                      }catch(e){\n" +
                "                                                        report.noscriptRemoved = { error: String(e) };\n" +
                "                                                      }\n" +
                "                                                    })();\n" +
                "\n" +
                "                                                \n" +
                "                                                    // ---- img ----\n" +
                "                                                    document.querySelectorAll('img').forEach(img => {\n" +
                "                                                      const cand = img.currentSrc || img.getAttribute('src');\n" +
                "                                                      if(!cand) return;\n" +
                "                                                    \n" +
                "                                                      const abs = normalize(cand, document.baseURI) || toAbs(cand, document.baseURI);\n" +
                "                                                    \n" +
                "                                                      // ★ data/blob/about はそのまま（missに数えない）\n" +
                "                                                      if (isSkippableAbs(abs)) {\n" +
                "                                                        return;\n" +
                "                                                      }\n" +
                "                                                    \n" +
                "                                                      const data = abs ? map[abs] : null;\n" +
                "                                                      if (data) {\n" +
                "                                                        img.setAttribute('src', data);\n" +
                "                                                        report.replaced.img++;\n" +
                "                                                      } else {\n" +
                "                                                        img.setAttribute('src', abs);\n" +
                "                                                        report.miss.img++;\n" +
                "                                                        // missSampleは http/https だけ入るようになる（解析が楽）\n" +
                "                                                        report.missSample = report.missSample || { css:[], js:[], img:[] };\n" +
                "                                                        if (report.missSample.img.length < 5) report.missSample.img.push(abs);\n" +
                "                                                      }\n" +
                "                                                      if(img.hasAttribute('srcset')) img.removeAttribute('srcset');\n" +
                "                                                    });\n" +
                "                                                \n" +
                "                                                    // ---- picture/source(srcset) ----\n" +
                "                                                    document.querySelectorAll('picture source[srcset]').forEach(s => {\n" +
                "                                                      const ss = s.getAttribute('srcset');\n" +
                "                                                      if (!ss) return;\n" +
                "                                                      const rewritten = rewriteSrcset(ss, document.baseURI); // ★baseURIを渡す\n" +
                "                                                      if (rewritten !== ss) s.setAttribute('srcset', rewritten);\n" +
                "                                                    });\n" +
                "                                                    \n" +
                "                                                    // ---- img(srcset) ----\n" +
                "                                                    document.querySelectorAll('img[srcset]').forEach(img => {\n" +
                "                                                      const ss = img.getAttribute('srcset');\n" +
                "                                                      if (!ss) return;\n" +
                "                                                      const rewritten = rewriteSrcset(ss, document.baseURI); // ★baseURIを渡す\n" +
                "                                                      if (rewritten !== ss) img.setAttribute('srcset', rewritten);\n" +
                "                                                    });\n" +
                "                                                    \n" +
                "                                                    // picture以外の <source src>（audio/video等）\n" +
                "                                                    document.querySelectorAll('source[src]').forEach(s => {\n" +
                "                                                      if (s.closest('picture')) return; // pictureは上で処理済み\n" +
                "                                                      const src = s.getAttribute('src');\n" +
                "                                                      const abs = normalize(src, document.baseURI) || toAbs(src, document.baseURI);\n" +
                "                                                      if (isSkippableAbs(abs)) return;\n" +
                "                                                      const data = abs ? map[abs] : null;\n" +
                "                                                      s.setAttribute('src', data || abs);\n" +
                "                                                    });\n" +
                "\n" +
                "                                               \n" +
                "                                                    // ---- link stylesheet / preload(as=style) ----\n" +
                "                                                    function isRelToken(el, token) {\n" +
                "                                                      const rel = (el.getAttribute('rel') || '').toLowerCase().trim();\n" +
                "                                                      if (!rel) return false;\n" +
                "                                                      return rel.split(/\\s+/).includes(token);\n" +
                "                                                    }\n" +
                "                                                    function getAsLower(el) {\n" +
                "                                                      return (el.getAttribute('as') || '').toLowerCase().trim();\n" +
                "                                                    }\n" +
                "                                                    \n" +
                "                                                    function rewriteLinkAsStylesheet(l){\n" +
                "                                                      const href = l.getAttribute('href');\n" +
                "                                                      if(!href) return;\n" +
                "                                                    \n" +
                "                                                      // すでに data: の場合は「ヒット判定せず、そのまま残す」\n" +
                "                                                      if (/^data:/i.test(href)) {\n" +
                "                                                        // SRIが残っていると阻害要因になり得るので落としておく\n" +
                "                                                        l.removeAttribute('integrity');\n" +
                "                                                        l.removeAttribute('crossorigin');\n" +
                "                                                        return;\n" +
                "                                                      }\n" +
                "                                                    \n" +
                "                                                      const abs = normalize(href, document.baseURI) || toAbs(href, document.baseURI);\n" +
                "                                                      const data = abs ? map[abs] : null;\n" +
                "                                                    \n" +
                "                                                      if (data) {\n" +
                "                                                        l.setAttribute('href', data);\n" +
                "                                                        l.setAttribute('rel', 'stylesheet');\n" +
                "                                                        l.removeAttribute('as');\n" +
                "                                                        l.removeAttribute('onload');\n" +
                "                                                        if (l.getAttribute('media') === 'print') l.setAttribute('media', 'all');\n" +
                "                                                        l.removeAttribute('integrity');\n" +
                "                                                        l.removeAttribute('crossorigin');\n" +
                "                                                        report.replaced.linkCss++;\n" +
                "                                                      } else {\n" +
                "                                                        l.remove();\n" +
                "                                                        report.miss.linkCss++;\n" +
                "                                                        pushMiss(\"css\", abs || href);\n" +
                "                                                      }\n" +
                "                                                    }\n" +
                "                                                    \n" +
                "                                                    // 1) preload as=style → stylesheet化して処理\n" +
                "                                                    document.querySelectorAll('link').forEach(l => {\n" +
                "                                                      if (isRelToken(l, 'preload') && getAsLower(l) === 'style') {\n" +
                "                                                        rewriteLinkAsStylesheet(l);\n" +
                "                                                      }\n" +
                "                                                    });\n" +
                "                                                    \n" +
                "                                                    // 2) stylesheet を処理（relが複合でも拾う）\n" +
                "                                                    document.querySelectorAll('link').forEach(l => {\n" +
                "                                                      if (isRelToken(l, 'stylesheet')) {\n" +
                "                                                        rewriteLinkAsStylesheet(l);\n" +
                "                                                      }\n" +
                "                                                    });\n" +
                "                                                    \n" +
                "                                                    // 3) preload削除は “style以外” に限定（既存方針維持）\n" +
                "                                                    document.querySelectorAll('link').forEach(l => {\n" +
                "                                                      if (isRelToken(l, 'preload') && getAsLower(l) !== 'style') l.remove();\n" +
                "                                                      if (isRelToken(l, 'prefetch')) l.remove();\n" +
                "                                                      if (isRelToken(l, 'preconnect')) l.remove();\n" +
                "                                                      if (isRelToken(l, 'dns-prefetch')) l.remove();\n" +
                "                                                    });\n" +
                "                                               \n" +
                "                                                    // ---- style 属性 ----\n" +
                "                                                    document.querySelectorAll('[style]').forEach(el => {\n" +
                "                                                      const style = el.getAttribute('style') || '';\n" +
                "                                                      const rewritten = rewriteCssText(style, document.baseURI, \"styleAttr\");\n" +
                "                                                      if(rewritten !== style) el.setAttribute('style', rewritten);\n" +
                "                                                    });\n" +
                "                                                \n" +
                "                                                    // ---- <style> タグ ----\n" +
                "                                                    document.querySelectorAll('style').forEach(st => {\n" +
                "                                                      const css = st.textContent || '';\n" +
                "                                                      const rewritten = rewriteCssText(css, document.baseURI, \"styleTag\");\n" +
                "                                                      if(rewritten !== css) st.textContent = rewritten;\n" +
                "                                                    });\n" +
                "                                                \n" +
                "                                                    // Amazonなどで出る「複合src」を分解する：カンマ区切りを基本に、trimしてURLにする\n" +
                "                                                    function splitMaybeCombinedScriptSrc(src){\n" +
                "                                                      src = String(src || \"\").trim();\n" +
                "                                                      if (!src) return [];\n" +
                "                                                      // 明らかに単一URLならそのまま\n" +
                "                                                      if (!src.includes(\",\") && !src.includes(\"|\")) return [src];\n" +
                "                                                    \n" +
                "                                                      // カンマ区切りで候補を分離（Amazonの _RC|..,foo.js,... 対応）\n" +
                "                                                      // ※ %7C は \"|\" のURLエンコードなので、そのままURLとしては成立する\n" +
                "                                                      return src.split(\",\").map(s => s.trim()).filter(Boolean);\n" +
                "                                                    }\n" +
                "            \n" +
                "                                                    // ---- script[src] ----\n" +
                "                                                    function splitComboPreservingBase(rawSrc){\n" +
                "                                                      rawSrc = String(rawSrc || \"\").trim();\n" +
                "                                                      if (!rawSrc) return { parts: [rawSrc], comboBase: null };\n" +
                "            \n" +
                "                                                      // カンマが無ければ単一URL\n" +
                "                                                      if (!rawSrc.includes(\",\")) return { parts: [rawSrc], comboBase: null };\n" +
                "            \n" +
                "                                                      // まず absWhole を作る（これが combo の「本体URL」）\n" +
                "                                                      const absWhole = normalize(rawSrc, document.baseURI) || toAbs(rawSrc, document.baseURI);\n" +
                "                                                      if (!absWhole) return { parts: [rawSrc], comboBase: null };\n" +
                "            \n" +
                "                                                      // comboBase: absWhole のディレクトリ\n" +
                "                                                      const lastSlash = absWhole.lastIndexOf(\"/\");\n" +
                "                                                      const comboBase = (lastSlash > 0) ? absWhole.slice(0, lastSlash + 1) : null;\n" +
                "            \n" +
                "                                                      // カンマ分割（後続はファイル名っぽい token が多い想定）\n" +
                "                                                      const tokens = rawSrc.split(\",\").map(s => s.trim()).filter(Boolean);\n" +
                "                                                      return { parts: tokens, comboBase, absWhole };\n" +
                "                                                    }\n" +
                "            \n" +
                "                                                    document.querySelectorAll('script[src]').forEach(s => {\n" +
                "                                                      const rawSrc = s.getAttribute('src');\n" +
                "                                                      if (!rawSrc) return;\n" +
                "            \n" +
                "                                                      // data/blob/about/javascript はそのまま\n" +
                "                                                      const absWhole = normalize(rawSrc, document.baseURI) || toAbs(rawSrc, document.baseURI);\n" +
                "                                                      if (isSkippableAbs(absWhole)) {\n" +
                "                                                        s.removeAttribute('integrity');\n" +
                "                                                        s.removeAttribute('crossorigin');\n" +
                "                                                        return;\n" +
                "                                                      }\n" +
                "            \n" +
                "                                                      // まず “丸ごと1本” で map lookup（hitなら分割しない）\n" +
                "                                                      const dataWhole = absWhole ? map[absWhole] : null;\n" +
                "                                                      if (dataWhole) {\n" +
                "                                                        s.setAttribute('src', dataWhole);\n" +
                "                                                        s.removeAttribute('integrity');\n" +
                "                                                        s.removeAttribute('crossorigin');\n" +
                "                                                        report.replaced.script++;\n" +
                "                                                        return;\n" +
                "                                                      }\n" +
                "            \n" +
                "                                                      // ここから先は「丸ごとが無い」ケース\n" +
                "                                                      const info = splitComboPreservingBase(rawSrc);\n" +
                "                                                      const parts = info.parts || [rawSrc];                                                      \n" +
                "                                                      \n" +
                "                                                      // script[src] miss 時：外部参照として残さず無効化（オフライン安定化）\n" +
                "                                                      if (parts.length === 1) {\n" +
                "                                                      \n" +
                "                                                        // trackingっぽいものは「missに数えない」(別枠でカウント)\n" +
                "                                                        if (looksTrackingUrl(absWhole || rawSrc)) {\n" +
                "                                                           report.missTracking.script++;\n" +
                "                                                        } else {\n" +
                "                                                           report.miss.script++;\n" +
                "                                                           pushMiss(\"js\", absWhole || rawSrc);\n" +
                "                                                        }\n" +
                "\n" +
                "                                                        // 従来：src=absWhole を残していたが、オフラインで必ず失敗するため無効化する\n" +
                "                                                        s.setAttribute('type', 'application/disabled');\n" +
                "                                                        s.removeAttribute('src');\n" +
                "                                                        s.removeAttribute('integrity');\n" +
                "                                                        s.removeAttribute('crossorigin');\n" +
                "                                                        return;\n" +
                "                                                      }\n" +
                "\n" +
                "            \n" +
                "                                                      // カンマ有り（combo）：\n" +
                "                                                      // ① parts の各 token を “comboBase 相対” で解決して map を探す\n" +
                "                                                      // ② 置換できたものだけ挿入、置換できない token は「missは1回だけ」にする\n" +
                "                                                      let anyInserted = false;\n" +
                "                                                      let anyMiss = false;\n" +
                "            \n" +
                "                                                      parts.forEach(p => {\n" +
                "                                                        // token が絶対URLならそれを使う、相対っぽいなら comboBase 相対で解決\n" +
                "                                                        const baseForPart = (/^https?:\\/\\//i.test(p) ? document.baseURI : (info.comboBase || document.baseURI));\n" +
                "                                                        const abs = normalize(p, baseForPart) || toAbs(p, baseForPart);\n" +
                "                                                        if (!abs || isSkippableAbs(abs)) return;\n" +
                "            \n" +
                "                                                        const data = map[abs];\n" +
                "                                                        if (!data) {\n" +
                "                                                          anyMiss = true;\n" +
                "                                                          return;\n" +
                "                                                        }\n" +
                "                                                        const ns = document.createElement('script');\n" +
                "                                                        ns.setAttribute('src', data);\n" +
                "                                                        s.parentNode && s.parentNode.insertBefore(ns, s.nextSibling);\n" +
                "                                                        report.replaced.script++;\n" +
                "                                                        anyInserted = true;\n" +
                "                                                      });\n" +
                "            \n" +
                "                                                      // combo の元 script は削除（重複実行回避）\n" +
                "                                                      s.remove();\n" +
                "            \n" +
                "                                                      // miss は “1要素につき1” に圧縮（爆増防止）\n" +
                "                                                      if (anyMiss && !anyInserted) {\n" +
                "                                                        report.miss.script++;\n" +
                "                                                        pushMiss(\"js\", absWhole || rawSrc);\n" +
                "                                                      }\n" +
                "                                                    });\n" +
                "                        \n" +
                "                                                \n" +
                "                                                    // ---- CSP 削除（data:阻害回避）----\n" +
                "                                                    document.querySelectorAll(\n" +
                "                                                      'meta[http-equiv=\"Content-Security-Policy\"], meta[content*=\"Content-Security-Policy\"]'\n" +
                "                                                    ).forEach(m => m.remove());\n" +
                "                                                                                                                                                           \n" +
                "                                                    // ---- Shadow DOM / adoptedStyleSheets を head に集約して埋め込む ----\n" +
                "                                                    (function(){\n" +
                "                                                      try {\n" +
                "                                                        // 既に挿入済みなら二重に入れない\n" +
                "                                                        if (document.querySelector('style[data-wv-adopted=\"1\"]')) return;\n" +
                "            \n" +
                "                                                        const collected = [];\n" +
                "                                                        let shadowCount = 0;\n" +
                "                                                        let adoptedCount = 0;\n" +
                "                                                        let adoptedRuleCount = 0;\n" +
                "                                                        let adoptedReadFail = 0;\n" +
                "            \n" +
                "                                                        function collectFromRoot(root, label) {\n" +
                "                                                          // 1) adoptedStyleSheets（Constructed Stylesheet）\n" +
                "                                                          const sheets = root.adoptedStyleSheets || [];\n" +
                "                                                          adoptedCount += sheets.length;\n" +
                "            \n" +
                "                                                          sheets.forEach((ss, idx) => {\n" +
                "                                                            try {\n" +
                "                                                              // cssRules を読める場合だけ文字列化\n" +
                "                                                              const rules = Array.from(ss.cssRules || []).map(r => r.cssText).join(\"\\n\");\n" +
                "                                                              if (rules) {\n" +
                "                                                                adoptedRuleCount += (ss.cssRules ? ss.cssRules.length : 0);\n" +
                "                                                                collected.push(\"/* adoptedStyleSheets \" + label + \"#\" + idx + \" */\\n\" + rules);\n" +
                "                                                              }\n" +
                "                                                            } catch (e) {\n" +
                "                                                              adoptedReadFail++;\n" +
                "                                                            }\n" +
                "                                                          });\n" +
                "            \n" +
                "                                                          // 2) shadow root 内の <style>（これは outerHTML に入らないので回収価値あり）\n" +
                "                                                          try {\n" +
                "                                                            root.querySelectorAll && root.querySelectorAll('style').forEach((st, i) => {\n" +
                "                                                              const css = st.textContent || \"\";\n" +
                "                                                              if (css.trim()) {\n" +
                "                                                                collected.push(\"/* shadow <style> \" + label + \"#\" + i + \" */\\n\" + css);\n" +
                "                                                              }\n" +
                "                                                            });\n" +
                "                                                          } catch(e) {}\n" +
                "                                                        }\n" +
                "            \n" +
                "                                                        // ShadowRoot を持つ要素を走査（open shadow のみアクセス可）\n" +
                "                                                        const all = document.querySelectorAll('*');\n" +
                "                                                        all.forEach((el, i) => {\n" +
                "                                                          const sr = el.shadowRoot;\n" +
                "                                                          if (sr) {\n" +
                "                                                            shadowCount++;\n" +
                "                                                            collectFromRoot(sr, \"shadow(\" + el.tagName.toLowerCase() + \")[\" + i + \"]\");\n" +
                "                                                          }\n" +
                "                                                        });\n" +
                "            \n" +
                "                                                        // document 自体の adoptedStyleSheets も念のため\n" +
                "                                                        collectFromRoot(document, \"document\");\n" +
                "            \n" +
                "                                                        if (collected.length > 0) {\n" +
                "                                                          const style = document.createElement('style');\n" +
                "                                                          style.setAttribute('data-wv-adopted', '1');\n" +
                "                                                          style.textContent = collected.join(\"\\n\\n\");\n" +
                "                                                          (document.head || document.documentElement).appendChild(style);\n" +
                "                                                        }\n" +
                "            \n" +
                "                                                        // report に記録\n" +
                "                                                        report.shadow = {\n" +
                "                                                          shadowCount,\n" +
                "                                                          adoptedCount,\n" +
                "                                                          adoptedRuleCount,\n" +
                "                                                          adoptedReadFail,\n" +
                "                                                          injectedBytes: collected.join(\"\\n\\n\").length\n" +
                "                                                        };\n" +
                "                                                      } catch(e) {\n" +
                "                                                        report.shadow = { error: String(e) };\n" +
                "                                                      }\n" +
                "                                                    })();\n" +
                "                                                    \n" +
                "                                                \n" +
                "                                                    // ---- rewrite後に dataURI がどれだけあるか（簡易カウント）----\n" +
                "                                                    report.dataUriCountAfter =\n" +
                "                                                      (document.documentElement && document.documentElement.outerHTML)\n" +
                "                                                        ? (document.documentElement.outerHTML.match(/data:[^\"'\\s]+;base64,/g) || []).length\n" +
                "                                                        : -1;\n" +
                "\n" +
                "                                                    report.ok = true;\n" +
                "                                                    \n" +
                "                                                    // report情報の先頭のみに限定するコード                                       \n" +
                "                                                    (function(){\n" +
                "                                                      function head(s, n){\n" +
                "                                                        s = String(s || \"\");\n" +
                "                                                        return s.length > n ? s.slice(0, n) + \"...(len=\" + s.length + \")\" : s;\n" +
                "                                                      }\n" +
                "                                                      function shrinkObj(o){\n" +
                "                                                        if(!o) return;\n" +
                "                                                        // u と key の両方を短縮する（ここが重要）\n" +
                "                                                        if (\"u\" in o)   o.u   = head(o.u, 80);\n" +
                "                                                        if (\"key\" in o) o.key = head(o.key, 80);\n" +
                "                                                      }\n" +
                "                                                      \n" +
                "                                                      // missSample の配列要素を短縮する\n" +
                "                                                        function shrinkArray(arr, n){\n" +
                "                                                          if (!Array.isArray(arr)) return;\n" +
                "                                                          for (let i = 0; i < arr.length; i++){\n" +
                "                                                            arr[i] = head(arr[i], n);\n" +
                "                                                          }\n" +
                "                                                        }\n" +
                "            \n" +
                "                                                      if (report.sample) {\n" +
                "                                                        shrinkObj(report.sample.img);\n" +
                "                                                        shrinkObj(report.sample.css);\n" +
                "                                                        shrinkObj(report.sample.js);\n" +
                "                                                      }\n" +
                "                                                                                                \n" +
                "                                                      if (report.missSample) {\n" +
                "                                                          // data: が混じるので短め推奨（80～120）\n" +
                "                                                          shrinkArray(report.missSample.js, 80);\n" +
                "                                                          shrinkArray(report.missSample.css, 80);\n" +
                "                                                          shrinkArray(report.missSample.img, 80);\n" +
                "                                                      }\n" +
                "                                                                                               \n" +
                "                                                      // もし cssMissSample を使っている場合も短縮（存在する時だけ）\n" +
                "                                                      if (Array.isArray(report.cssMissSample)) {\n" +
                "                                                          report.cssMissSample = report.cssMissSample.map(x => {\n" +
                "                                                            if (!x) return x;\n" +
                "                                                            // よく長くなるフィールドを短縮（必要に応じて追加）\n" +
                "                                                            if (x.raw) x.raw = head(x.raw, 80);\n" +
                "                                                            if (x.abs) x.abs = head(x.abs, 120);\n" +
                "                                                            if (x.base) x.base = head(x.base, 120);\n" +
                "                                                            return x;\n" +
                "                                                          });\n" +
                "                                                      }\n" +
                "                                                      \n" +
                "                                                      // === 追加：CSS内アイコン系参照の残りを簡易診断 ===\n" +
                "                                                      (function diagIconLikeAssets(){\n" +
                "                                                        try{\n" +
                "                                                          const html = document.documentElement ? document.documentElement.outerHTML : \"\";\n" +
                "                                                          // data:化できていない参照の “痕跡” を見る（ざっくり）\n" +
                "                                                          const leftWoff = (html.match(/\\.woff2?(\\?|\\\")/gi) || []).length;\n" +
                "                                                          const leftSvg  = (html.match(/\\.svg(\\?|\\\")/gi) || []).length;\n" +
                "                                                          // font-face の存在も見る（アイコンフォント系の可能性）\n" +
                "                                                          const fontFace = (html.match(/@font-face/gi) || []).length;\n" +
                "                                                          report.iconAssetDiag = { leftWoff, leftSvg, fontFace };\n" +
                "                                                        }catch(e){\n" +
                "                                                          report.iconAssetDiag = { error: String(e) };\n" +
                "                                                        }\n" +
                "                                                      })();\n" +
                "                                                      \n" +
                "                                                      // ついでに cssMissSample も巨大になりやすいので、あるなら上限をかける\n" +
                "                                                      if (report.cssMissSample && report.cssMissSample.length > 10) {\n" +
                "                                                        report.cssMissSample = report.cssMissSample.slice(0, 10);\n" +
                "                                                        report.cssMissSampleTruncated = true;\n" +
                "                                                      }\n" +
                "                                                    })();\n" +
                "                                                    \n" +
                "                                                    return JSON.stringify(report);\n" +
                "                                                \n" +
                "                                                  } catch(e) {\n" +
                "                                                    report.err = String(e);\n" +
                "                                                    \n" +
                "                                                    // report情報の先頭のみに限定するコード\n" +
                "                                                    (function(){\n" +
                "                                                      function head(s, n){\n" +
                "                                                        s = String(s || \"\");\n" +
                "                                                        return s.length > n ? s.slice(0, n) + \"...(len=\" + s.length + \")\" : s;\n" +
                "                                                      }\n" +
                "                                                      if (report.sample) {\n" +
                "                                                        if (report.sample.css) report.sample.css.u = head(report.sample.css.u, 80);\n" +
                "                                                        if (report.sample.img) report.sample.img.u = head(report.sample.img.u, 80);\n" +
                "                                                        if (report.sample.js)  report.sample.js.u  = head(report.sample.js.u, 80);\n" +
                "                                                      }\n" +
                "                                                    })();\n" +
                "                                                    \n" +
                "                                                    return JSON.stringify(report);\n" +
                "                                                  }\n" +
                "                                                })();\n" +
                "                                                ").toString());

        // The rewrite script and the runner that executes it in the WebView
        final app.webarchive.RewriteAction ctx = new app.webarchive.RewriteAction(scope, uri, webView, stateListener, failureCallback, injector, script, baseUrl, charset, doneCallback);
        // ctx, built just above, is the only object given the script text and the callbacks.
        // runner receives injector, webView and baseUrl again plus ctx, and is the last argument
        // to inject, so the rewrite script reaches inject only by way of runner.
        final app.webarchive.InjectScriptAction runner = new app.webarchive.InjectScriptAction(injector, webView, baseUrl, ctx);

        SystemClock.elapsedRealtime();

        {
            // A fresh ReportHandler and ByteFormatter are made on every invoke and travel only
            // inside the InjectRequest. The formatter's argument 1 is passed as it stands.
            final app.webarchive.ReportHandler reportHandler = new app.webarchive.ReportHandler();
            final app.crypto.format.ByteFormatter formatter = new app.crypto.format.ByteFormatter(1);

            // Reads injector.postInjectScript once. Whatever the local's name, it holds that
            // script, not the rewrite script built above.
            final String FINISH_CHANGE_RESOURCES_REFERENCE_STATIC_HTML = injector.postInjectScript;
            // The two later steps both receive this identical postInjectScript text. These locals
            // only name the arguments and are never reassigned.
            String POST_INJECT_LIST_MISSING_CSS = FINISH_CHANGE_RESOURCES_REFERENCE_STATIC_HTML;
            String POST_REINJECT_VERIFY = FINISH_CHANGE_RESOURCES_REFERENCE_STATIC_HTML;

            // inject receives the WebView and base URL again alongside the request and the runner.
            // In the request, the text for each of the two later steps follows its label, and no
            // text follows POST_INJECT_CSS in this call. The values 20 and 60_000 and the null are
            // passed through unchanged.
            this.injector.inject(
                    this.webView,
                    this.baseUrl,
                    new MhtmlArchiver.InjectRequest(
                            "POST_INJECT_CSS",
                            "POST_INJECT_LIST_MISSING_CSS",
                            POST_INJECT_LIST_MISSING_CSS,
                            "POST_REINJECT_VERIFY",
                            POST_REINJECT_VERIFY,
                            20,
                            60_000,
                            null,
                            reportHandler,
                            formatter
                    ),
                    runner
            );
        }

        // Returns Unit whatever inject did. Callers of this Function0 receive no data from the
        // return value.
        return kotlin.Unit.INSTANCE;
    }
}
