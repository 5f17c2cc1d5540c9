package app.webarchive

import org.json.JSONObject

/** Reads the stylesheets that a post-inject list reports missing, at most limit of them. */
class ReportHandler : (JSONObject, Int) -> @JvmSuppressWildcards List<MhtmlArchiver.Candidate> {
    override fun invoke(json: JSONObject, limit: Int): List<MhtmlArchiver.Candidate> {
        val arr = json.optJSONArray("miss") ?: return emptyList()
        val out = ArrayList<MhtmlArchiver.Candidate>()
        for (i in 0 until minOf(arr.length(), limit)) {
            val s = arr.optString(i)
            if (s.isNotBlank()) out.add(MhtmlArchiver.Candidate(null, s, MhtmlArchiver.normalizeUrl(s)))
        }
        return out
    }
}
