/*
 * Runs the fetch of every missing path on the archiver's dispatcher. The switch happens once
 * through `withContext`, and this call suspends until every path has been fetched.
 */
package app.webarchive

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import java.util.ArrayList

class FetchMissingCoroutine(
    private val archiver: MhtmlArchiver,
    private val pageUrl: String,
    private val baseUrl: String,
    private val paths: ArrayList<String>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(archiver.dispatcher, FetchMissingItemCoroutine(archiver, pageUrl, baseUrl, paths))
    }
}
