/*
 * Turns the page script's result into a harvest list and starts the harvest, with the
 * script-collector stage as its completion step.
 */
package app.webarchive

import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.work.impl.model.FailureForwarder
import kotlin.math.min
import org.json.JSONArray

// Takes the URL list returned by the page script and harvests the ones not cached yet
class UrlListCallback(
    private val owner: MhtmlArchiver,
    private val webView: WebView,
    private val pageUrl: String,
    private val errorHandler: FailureForwarder,
    private val scriptCollector: ScriptUrlCollector
) : ValueCallback<String> {

    override fun onReceiveValue(value: String) {
        try {
            val jsonArray = JSONArray(MhtmlArchiver.decode(value))
            // At most 300 entries are read, so a list of 450 keeps its first 300.
            val limit = min(jsonArray.length(), 300)
            val newUrls = ArrayList<String>(limit)
            for (i in 0 until limit) {
                newUrls.add(jsonArray.getString(i))
            }
            owner.urls.addAll(newUrls)
            val filteredUrls = ArrayList<String>()
            // The linked set drops duplicates but keeps page order, and URLs already in
            // owner.resources are skipped, while owner.urls above still gets every entry.
            for (url in linkedSetOf(*newUrls.toTypedArray()).toList()) {
                if (owner.resources.get(url) == null) {
                    filteredUrls.add(url)
                }
            }
            owner.startHarvest(
                webView = webView,
                pageUrl = pageUrl,
                urls = filteredUrls,
                onComplete = OnDoneInvoker(scriptCollector),
                errorHandler = errorHandler
            )
        } catch (error: Throwable) {
            // Any parse or harvest-start error goes to errorHandler instead of escaping the
            // WebView callback.
            errorHandler(error)
        }
    }
}
