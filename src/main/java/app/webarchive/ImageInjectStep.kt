/*
 * Runs the image stage of page injection. It asks the page which images are still missing and
 * re-injects them under a 20-item, 60-second request. It then publishes the font policy to the
 * page, and the callback is reached through the script result.
 */
package app.webarchive

import android.os.SystemClock
import android.webkit.WebView
import app.crypto.format.ByteFormatter

internal class ImageInjectStep(
    private val owner: MhtmlArchiver,
    private val webView: WebView,
    private val pageUrl: String,
    private val callback: RewriteAction
) : () -> Unit {
  override fun invoke(): Unit {
    // Publishes the font policy to the page once image injection has finished
    val fontPolicyStep: () -> Unit = {
      val script = """
                                    (function(){
                                      try{ window.__WV_FONT_POLICY = "${owner.fontPolicy.kind.name}"; return "OK"; }
                                      catch(e){ return "ERR:"+String(e); }
                                    })();
                                    """.trimIndent()
      owner.injectScript(
        webView,
        "INJECT_FONT_POLICY",
        injectSleepMs = 0,
        injectRetryTimes = 200,
        injectRetryWaitMs = 16L
      ) { webView.evaluateJavascript(script, ScriptResultCallback(callback)) }
    }

    SystemClock.elapsedRealtime()
    // The request allows up to 20 missing images and 60,000 ms, and fontPolicyStep is passed as
    // the step to continue with.
    owner.inject(
      webView,
      pageUrl,
      MhtmlArchiver.InjectRequest(
        javascriptTag = "POST_INJECT_IMG",
        preDispatchTag = "POST_INJECT_LIST_MISSING_IMG",
        candidatesAction = owner.imageKey,
        postReinjectTag = "POST_REINJECT_VERIFY_IMG",
        keyStep = owner.imageKey,
        maxItems = 20,
        budgetMs = 60_000,
        label = "image",
        transform = { obj, limit ->
          val arr = obj.optJSONArray("miss")
          if (arr == null) {
            emptyList()
          } else {
            val out = ArrayList<MhtmlArchiver.Candidate>(arr.length())
            // Reads at most limit entries; for example, 30 misses with a limit of 20 read only the
            // first 20. Blank strings are skipped, so the list can be shorter than that.
            val n = minOf(arr.length(), limit)
            for (i in 0 until n) {
              val s = arr.optString(i)
              if (s.isNullOrBlank()) continue
              // Image misses are plain URL strings, so no attributes are attached.
              out.add(MhtmlArchiver.Candidate(null, s, MhtmlArchiver.normalizeUrl(s)))
            }
            out
          }
        },
        ByteFormatter(1)
      ),
      fontPolicyStep
    )
  }
}
