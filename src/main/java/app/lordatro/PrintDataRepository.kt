/*
 * Downloads every URL in a list at the same time on the IO dispatcher. It returns all bodies as
 * byte arrays in AlviRenSuccess, or AlviRenFailure if any of them fails. Each download is an async
 * child of one coroutineScope, gated by a shared semaphore, and uses the shared retry client, so
 * OkHttp may also retry each call. awaitAll keeps the results in the same order as urls.
 */
package app.lordatro

import alviren.AlviRenResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore
import okhttp3.Request
import java.io.IOException

internal class PrintDataRepository {
    suspend fun download(urls: List<String>): AlviRenResult = withContext(Dispatchers.IO) {
        try {
            // An empty list or any blank URL fails before any request is sent.
            if (urls.isEmpty()) {
                return@withContext AlviRenResult.AlviRenFailure
            }
            if (urls.any { it.isBlank() }) {
                return@withContext AlviRenResult.AlviRenFailure
            }
            // Throws CancellationException if the caller is already cancelled, so no download
            // starts.
            coroutineContext.ensureActive()
            // At most three downloads run at the same time
            val semaphore = Semaphore(3)
            val results = coroutineScope {
                urls.map {
                    async {
                        // Every async coroutine starts but waits here for a permit; the finally
                        // releases it even when the request throws.
                        semaphore.acquire()
                        try {
                            val request = Request.Builder()
                            request.url(it)
                            request.method("GET", null)
                            // execute() blocks an IO thread until headers arrive; the body is then
                            // read fully into memory.
                            val response = RetryClientHolder.lazyRetryClient.value.newCall(request.build()).execute()
                            if (response.isSuccessful) {
                                val body = response.body ?: throw IllegalStateException("Empty body")
                                body.use { responseBody ->
                                    responseBody.byteStream().use { inputStream -> inputStream.readBytes() }
                                }
                            } else {
                                // Any non-2xx fails the whole batch. The exception cancels sibling
                                // downloads in coroutineScope and ends as AlviRenFailure below.
                                response.close()
                                throw IOException("${response.code} error")
                            }
                        } finally {
                            semaphore.release()
                        }
                    }
                }.awaitAll()
            }
            AlviRenResult.AlviRenSuccess(results)
        } catch (e: CancellationException) {
            // Rethrown so cancellation reaches the caller instead of becoming AlviRenFailure.
            throw e
        } catch (e: Exception) {
            AlviRenResult.AlviRenFailure
        }
    }
}
