/*
 * Turns the miss array in a script's JSON result into miss items, using each URL as both url and
 * selector. A result with no miss array yields an empty list.
 */
package app.webarchive

import org.json.JSONObject

class MissingUrlParser : (JSONObject, Int) -> List<MhtmlArchiver.MissItem> {
    override fun invoke(jsonResult: JSONObject, limit: Int): List<MhtmlArchiver.MissItem> {
        val missArray = jsonResult.optJSONArray("miss") ?: return emptyList()
        val items = ArrayList<MhtmlArchiver.MissItem>(missArray.length())
        // At most limit entries are read, and blank ones are dropped, so a limit of 5 can yield
        // fewer than 5 items.
        val max = minOf(missArray.length(), limit)
        var i = 0
        while (i < max) {
            val missUrl = missArray.optString(i)
            if (missUrl != null && !missUrl.isBlank()) {
                items.add(MhtmlArchiver.MissItem(tag = null, url = missUrl, selector = missUrl))
            }
            i++
        }
        return items
    }
}
