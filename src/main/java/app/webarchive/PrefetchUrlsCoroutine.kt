/*
 * Prefetches URLs on the archiver's dispatcher with bounded parallelism, skipping URLs already in
 * the resource cache, then reports the counts to onDone. Each URL gets its own coroutine, and a
 * semaphore caps how many run the cache check and fetch at once. joinAll waits for every coroutine
 * before the stats are built. Any exception ends in onFail instead of onDone.
 */
package app.webarchive

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

suspend fun prefetchUrlsCoroutine(
    archiver: MhtmlArchiver,
    onDone: (MhtmlArchiver.PrefetchStats) -> Unit,
    urls: List<String>,
    onFail: (Throwable) -> Unit,
    concurrency: Int,
    sourceUrl: String,
    refererUrl: String
) {
    try {
        val launched = AtomicInteger(0)
        val failed = AtomicInteger(0)
        val skipped = AtomicInteger(0)
        val retried = AtomicInteger(0)
        withContext(archiver.dispatcher) {
            // A concurrency of 0 or less makes the Semaphore constructor throw, which lands in
            // onFail.
            val sem = Semaphore(concurrency)
            coroutineScope {
                val jobs = urls.map { url ->
                    launch {
                        sem.acquire()
                        try {
                            val cache = archiver.resources
                            // A cache hit counts as skipped and a miss as a fetch attempt. For
                            // example, 10 URLs with 3 cached give 7 attempts, and successes plus
                            // failures add up to 7.
                            val cached = if (cache.get(url) != null) {
                                skipped.incrementAndGet()
                                true
                            } else {
                                retried.incrementAndGet()
                                false
                            }
                            
                            if (!cached) {
                            val source = MhtmlArchiver.Companion.sourceFor(archiver, url)
                            val headers = MhtmlArchiver.Companion.headersFor(archiver, sourceUrl, source)
                            val result = coroutineScope {
                                FetchOnceCoroutine(archiver, url, headers, refererUrl).invoke(this)
                            }
                            if (result.success) {
                                launched.incrementAndGet()
                            } else {
                                failed.incrementAndGet()
                            }
                        }
                        } finally {
                            // Released in finally so a throwing fetch cannot keep its permit and
                            // block the remaining URLs.
                            sem.release()
                        }
                    }
                }
                jobs.joinAll()
            }
        }
        // Order: total, fetch attempts, successes, failures, cache hits
        val stats = MhtmlArchiver.PrefetchStats(urls.size, retried.get(), launched.get(), failed.get(), skipped.get())
        onDone(stats)
    } catch (e: Throwable) {
        onFail(e)
    }
}
