package app.webarchive

import androidx.room.StageListenerAdapter
import org.json.JSONArray

/** Records the URLs that the page still references (stylesheets and images) as discovered. */
class HarvestResultCallback(private val progress: StageListenerAdapter, private val owner: MhtmlArchiver) : (String?) -> Unit {
    override fun invoke(value: String?) {
        val arr = JSONArray(MhtmlArchiver.decode(value).ifBlank { "[]" })
        for (i in 0 until arr.length()) {
            owner.discoveredUrls.add(MhtmlArchiver.normalizeUrl(arr.getString(i)))
        }
    }
}
