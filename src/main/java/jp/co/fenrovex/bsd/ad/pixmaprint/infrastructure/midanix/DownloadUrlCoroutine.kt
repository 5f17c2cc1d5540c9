/*
 * Looks up the download URLs of one print task and returns every outcome as a PrintTasksResult
 * rather than throwing, except for coroutine cancellation. A JWT service built from the access
 * token calls getPrintTaskState. A success returns the task's urls, HTTP errors are split into
 * retryable and final results, and each StoreError kind maps to its own result.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix

import app.lordatro.MidaNixProcessor
import app.lordatro.ServiceFactory
import attestation.StoreError
import attestation.StoreException
import alviren.PrintTasksResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

// ════════════════════ infrastructure/midanix/DownloadUrlCoroutine ═════════════

suspend fun CoroutineScope.fetchDownloadUrl(
    baseUrl: String,
    accessToken: String,
    printerId: String,
    jobId: String,
    taskId: String,
    httpClient: MidaNixProcessor,
): PrintTasksResult {
    return try {
        // Throws CancellationException if the scope is already cancelled, so no request is sent
        // for a cancelled job.
        ensureActive()

        val apiService = ServiceFactory.createDefaultJwtService(accessToken, baseUrl)
        val apiResponse = apiService.getPrintTaskState(printerId, jobId, taskId)

        if (apiResponse.isSuccessful) {
            val task = apiResponse.body()
                ?: return PrintTasksResult.PrintTasksFailure(httpResultCode = null)
            return PrintTasksResult.PrintTasksSuccess(task.urls)
        } else {
            val code = apiResponse.code()
            httpClient.errorHandler.handle(apiResponse)
            // 5xx statuses are reported as retryable: 503 gives PrintTasksRetryError(503), while
            // 404 gives PrintTasksFailure(404).
            return if (code in 500..599) {
                PrintTasksResult.PrintTasksRetryError(httpResultCode = code)
            } else {
                PrintTasksResult.PrintTasksFailure(httpResultCode = code)
            }
        }
    } catch (e: CancellationException) {
        // Rethrown before the generic Exception handler, so cancellation propagates instead of
        // becoming a connection error.
        throw e
    } catch (e: StoreException) {
        return when (val error = e.error) {
            is StoreError.IntegrityError -> PrintTasksResult.PrintTasksStoreAttestationError
            is StoreError.NetworkError -> PrintTasksResult.PrintTasksConnectionError(error.phase)
            is StoreError.ApiError -> PrintTasksResult.PrintTasksAttestationError(error.phase, error.code)
            is StoreError.CryptoError, is StoreError.CertificateError -> PrintTasksResult.PrintTasksAttestationError("client_credential", null)
            is StoreError.UnexpectedError -> PrintTasksResult.PrintTasksAttestationError(null, null)
        }
    } catch (e: Exception) {
        return PrintTasksResult.PrintTasksConnectionError("print_tasks")
    }
}
