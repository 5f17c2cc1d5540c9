/*
 * Rewrites one CSS url(...) match so that it points at a mapped local key, or at the absolute URL
 * when rawMap has no entry for it.
 */
package app.webarchive

import java.net.URL

internal class CssUrlRewriteCallback(
    private val baseUrl: URL?,
    private val rawMap: LinkedHashMap<String, String>
) : (MatchResult) -> String {

    override fun invoke(m: MatchResult): String {
        val raw = m.groupValues[2].trim()
        // Data, blob and about references are returned unchanged. So is any reference that
        // URL(baseUrl, raw) cannot resolve.
        if (raw.startsWith("data:") || raw.startsWith("blob:") || raw.startsWith("about:")) return m.value
        val abs = try {
            URL(baseUrl, raw).toString()
        } catch (e: Exception) {
            return m.value
        }
        val key = rawMap[abs]
        return if (key != null) {
            "url(\"$key\")"
        } else {
            "url(\"$abs\")"
        }
    }
}
