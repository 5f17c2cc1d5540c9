/*
 * Cancels a job through a service built by ServiceFactory.createJwtService, mapping the HTTP
 * outcome to CvUploadSuccess or CvUploadFailure. The continuation class passes its three fields on
 * unchanged, so the call can run as a block passed to withContext.
 */
package app.lordatro

import alviren.CvUploadFailure
import alviren.CvUploadSuccess
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.CvJwtApiService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

// Up to four attempts; the session id is cleared whatever the outcome
internal suspend fun finishSmartDriverJob(pdr: String, scope: String, jobId: String): Any {
    for (attempt in 0 until 4) {
        try {
            // A new service, and so a new client with its own RetryInterceptor, is built on every
            // attempt.
            val service: CvJwtApiService = ServiceFactory.createJwtService(pdr, scope)
            val response = service.cancelMidaNixJob(jobId)
            // A response that is not successful returns failure at once; only a thrown exception
            // leads to another attempt.
            if (response.raw().isSuccessful) {
                PrintSettingsStore.setSessionId(null)
                return CvUploadSuccess
            }
            PrintSettingsStore.setSessionId(null)
            return CvUploadFailure
        } catch (e: Throwable) {
            // Cancellation is rethrown rather than retried so that it still reaches the caller.
            if (e is CancellationException) {
                PrintSettingsStore.setSessionId(null)
                throw e
            }
            // Attempts 0 to 2 fall through to the next loop pass; the fourth failure returns
            // instead.
            if (attempt == 3) {
                PrintSettingsStore.setSessionId(null)
                return CvUploadFailure
            }
        }
    }
    PrintSettingsStore.setSessionId(null)
    return CvUploadFailure
}

/** Ends the CV tool job fileId with a token of the given scope; the block for withContext. */
class FinishSmartDriverJobContinuation(
    private val pdrID: String,
    private val command: String,
    private val fileId: String,
) : suspend (CoroutineScope) -> Any {
    override suspend fun invoke(scope: CoroutineScope): Any = finishSmartDriverJob(pdrID, command, fileId)
}
