/*
 * Receives the string result of an earlier evaluateJavascript call and decodes it through
 * MhtmlArchiver.decode. It then schedules a script that prepares the DOM for saving. The script
 * makes sure a head element exists, replaces every charset declaration with a single meta tag for
 * the target charset, and adds a scroll-unlocking style once. The CSS is embedded with
 * JSONObject.quote so it becomes a valid JavaScript string literal.
 */
package app.webarchive

import android.net.Uri
import android.os.SystemClock
import android.webkit.ValueCallback
import android.webkit.WebView
import app.cpc.navigation.ClickAction
import org.json.JSONObject
import java.nio.charset.Charset

class SaveDomCallback(
	val scope: kotlinx.coroutines.CoroutineScope,
	val url: Uri,
	val webView: WebView,
	val failureCallback: app.serialization.PolymorphicDescriptorInit,
	val archiver: MhtmlArchiver,
	val key: String,
	val charset: Charset,
	val doneCallback: ClickAction
) : ValueCallback<String?> {
	override fun onReceiveValue(value: String?) {
	    // The result may be null; it is passed to decode unchanged.
	    val raw2 = value as String?
        var decoded: String = ""
        // Decoding or trimming failures are swallowed, so decoded stays empty and the preparation
        // step still runs.
        try {
        	val outer1 = MhtmlArchiver.decode(raw2)
            decoded = outer1.trim()
    	} catch (e: Throwable) { }

    SystemClock.elapsedRealtime()

    // Existing charset declarations are removed first, so only the inserted meta matching charset
    // remains, placed first in head. The scroll style is keyed by id, so repeated runs add it
    // once. Errors come back as "ERR:..." instead of throwing.
    val prepareJs = """
            (function(){
              try{
                var head = document.head || document.getElementsByTagName('head')[0];
                if(!head){
                  var html = document.documentElement;
                  head = document.createElement('head');
                  if(html && html.firstChild) html.insertBefore(head, html.firstChild);
                  else if(html) html.appendChild(head);
                }
        
                // 既存charset宣言を除去（重複回避）
                Array.from(head.querySelectorAll('meta[charset], meta[http-equiv="Content-Type" i]'))
                  .forEach(function(m){ m.parentNode && m.parentNode.removeChild(m); });
        
                // meta charset を先頭へ
                var meta = document.createElement('meta');
                meta.setAttribute('charset', '${charset.name().lowercase()}');
                head.insertBefore(meta, head.firstChild);
        
                // scroll unlock style を1回だけ
                if(!document.getElementById('__wv_scroll_unlock')){
                  var st = document.createElement('style');
                  st.id = '__wv_scroll_unlock';
                  st.textContent = ${JSONObject.quote(
            """
                html, body { height:auto !important; overflow:auto !important; }
                body { position: static !important; }
            """.trimIndent()
        )};
                  head.appendChild(st);
                }
                return "OK";
              }catch(e){
                return "ERR:" + String(e);
              }
            })();
            """.trimIndent()

    // The decoded text is captured before the DOM is changed and travels with the script into
    // EvaluateJsTask, along with the failure and done callbacks.
    archiver.runTask(
        webView,
        "PREPARE_DOM_FOR_SAVE",
        0,
        200,
        16L,
        EvaluateJsTask(
            webView,
            prepareJs,
            archiver,
            url,
            scope,
            key,
            charset,
            decoded,
            failureCallback,
            doneCallback
        )
    )
}
}
