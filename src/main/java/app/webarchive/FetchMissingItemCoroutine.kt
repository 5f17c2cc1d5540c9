/*
 * Fetches each missing path in order, one at a time. Each request carries headers built for the
 * page, and its destination is guessed from the path.
 */
package app.webarchive

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import java.util.ArrayList

class FetchMissingItemCoroutine(
    private val archiver: MhtmlArchiver,
    private val pageUrl: String,
    private val baseUrl: String,
    private val paths: ArrayList<String>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Iterates over a copy, so changes to `paths` during the loop do not affect it.
        for (relUrl in paths.toList()) {
            val dest = when {
                // The ".css" test comes first, so a path containing both ".css" and ".js" counts
                // as a style.
                relUrl.contains(".css", true) -> "style"
                relUrl.contains(".js", true) -> "script"
                else -> "empty"
            }
            val headers = MhtmlArchiver.headersFor(archiver, pageUrl, dest)
            // `coroutineScope` waits for each fetch before the next one starts; the result is
            // discarded.
            coroutineScope(FetchOnceCoroutine(archiver, relUrl, headers, baseUrl))
        }
    }
}
