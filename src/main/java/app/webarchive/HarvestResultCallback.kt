package app.webarchive

import androidx.room.o_2
import org.json.JSONArray

/** Records the URLs that the page still references (stylesheets and images) as discovered. */
class HarvestResultCallback(private val progress: o_2, private val owner: MhtmlArchiver) : (String?) -> Unit {
    override fun invoke(value: String?) {
        val arr = JSONArray(MhtmlArchiver.decode(value).ifBlank { "[]" })
        for (i in 0 until arr.length()) {
            owner.discoveredUrls.add(MhtmlArchiver.normalizeUrl(arr.getString(i)))
        }
    }
}
