/*
 * Fetches a URL at most once at a time. It returns an already archived resource as a 200 result,
 * joins an existing in-flight fetch, or starts a new one registered in the archiver's shared
 * in-flight map.
 */
package app.webarchive

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class FetchOnceCoroutine(
    private val archiver: MhtmlArchiver,
    private val url: String,
    private val headers: Map<String, String>,
    private val baseUrl: String,
) : suspend (CoroutineScope) -> MhtmlArchiver.FetchResult {

    override suspend fun invoke(scope: CoroutineScope): MhtmlArchiver.FetchResult {
        archiver.resources[url]?.let {
            return MhtmlArchiver.FetchResult(true, url, url, 200, bytes = it.data.size,
                mime = it.mimeType, encoding = it.encoding)
        }

        val inFlight = archiver.inFlight
        // A fetch already running for this URL is awaited instead of starting another.
        inFlight[url]?.let { return it.await() }

        val created = scope.async(
            archiver.dispatcher,
            block = FetchOnceCreatedCoroutine(archiver, url, headers, baseUrl)
        )

        // If another caller registered first, `existing` is awaited rather than `created`.
        val existing = inFlight.putIfAbsent(url, created)

        try {
            return (existing ?: created).await()
        } finally {
            if (existing == null) {
                // Only the caller that registered the fetch removes it. The two-argument remove
                // leaves any newer entry for the URL in place.
                inFlight.remove(url, created)
            }
        }
    }
}
