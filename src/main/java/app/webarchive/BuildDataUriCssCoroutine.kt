/*
 * Lazily yields resolved entries for a set of archived URLs, in the set's insertion order.
 * Resources flagged by `isSkippable` are held back and resolved after all the others. Every
 * `resolve` call shares one map. URLs with no stored resource, or whose `resolve` returns null,
 * are dropped.
 */
package app.webarchive

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet
import kotlin.math.min

class BuildDataUriCssCoroutine(
    private val urls: LinkedHashSet<String>,
    private val archiver: MhtmlArchiver,
) {

    // Resources flagged by isSkippable are resolved after all the others.
    fun build(): Sequence<Pair<String, String>> = sequence {
        // Initial capacity is the URL count, capped at 512.
        val dataUriMap = HashMap<String, String>(min(urls.size, 512))
        val skippable = ArrayList<String>()

        for (url in urls) {
            val resource = archiver.resources[url] ?: continue
            if (MhtmlArchiver.isSkippable(url, resource.mimeType)) {
                skippable += url
                continue
            }
            val entry = archiver.resolve(url, dataUriMap) ?: continue
            yield(entry)
        }

        for (url in skippable) {
            val entry = archiver.resolve(url, dataUriMap) ?: continue
            yield(entry)
        }
    }
}
