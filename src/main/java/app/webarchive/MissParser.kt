/*
 * Turns the page's miss array into candidates, up to limit entries, and keeps each object as the
 * candidate's attributes.
 */
package app.webarchive

import org.json.JSONObject

internal class MissParser(
    private val owner: MhtmlArchiver
) : (JSONObject, Int) -> List<MhtmlArchiver.Candidate> {
  override fun invoke(json: JSONObject, limit: Int): List<MhtmlArchiver.Candidate> {
    val arr = json.optJSONArray("miss") ?: return emptyList()
    val out = ArrayList<MhtmlArchiver.Candidate>(arr.length())
    val n = Math.min(arr.length(), limit)
    for(i in 0 until n) {
      val m = arr.optJSONObject(i) ?: continue
      // optString returns an empty string for a missing abs key, so the blank check below is what
      // skips such entries.
      val s = m.optString("abs") ?: continue
      if(s.isBlank()) continue
      out.add(
  MhtmlArchiver.Candidate(
    attributes = m,
    url = s,
    normalizedUrl = MhtmlArchiver.normalizeUrl(s)
  )
)
    }
    return out
  }
}
