/*
 * Runs one fetch and keeps only the second half of `fetch`'s pair, the `FetchResult`, dropping the
 * response object. `baseUrl` is passed as the fourth argument.
 */
package app.webarchive

import kotlinx.coroutines.CoroutineScope

class FetchOnceCreatedCoroutine(
    private val archiver: MhtmlArchiver,
    private val url: String,
    private val headers: Map<String, String>,
    private val baseUrl: String,
) : suspend (CoroutineScope) -> MhtmlArchiver.FetchResult {

    override suspend fun invoke(scope: CoroutineScope): MhtmlArchiver.FetchResult {
        return MhtmlArchiver.fetch(archiver, url, headers, baseUrl).second
    }
}
