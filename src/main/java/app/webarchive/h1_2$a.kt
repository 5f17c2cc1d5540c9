package app.webarchive

import kotlinx.coroutines.CoroutineScope

class FetchOnceCreatedCoroutine(
    private val archiver: ChatScriptRunner,
    private val url: String,
    private val headers: Map<String, String>,
    private val baseUrl: String,
) : suspend (CoroutineScope) -> ChatScriptRunner.FetchResult {

    override suspend fun invoke(scope: CoroutineScope): ChatScriptRunner.FetchResult {
        // Only the second element of fetch's pair is returned; baseUrl fills the referrer
        // position.
        return ChatScriptRunner.fetch(archiver, url, headers, baseUrl).second
    }
}
