package app.midanix

import alviren.StartJobResult
import android.net.Uri
import attestation.DelegationResult

/**
 * Launches one midanix job in three steps: the delegation that authorises it, the start of the
 * smart-driver job, and the upload of the job's data. Each run reports one LaunchResult: the first
 * step that fails gives its kind, and a finished upload gives the uploaded data's Uri.
 */
class MidaNixRunner(
    private val delegate: suspend () -> DelegationResult,
    private val startJob: suspend (DelegationResult.Success) -> StartJobResult,
    private val uploadData: suspend (StartJobResult.Success) -> Uri,
) {
    sealed class LaunchResult {
        data class DidUploadData(val uri: Uri) : LaunchResult()
        data class StartSmartDriverJobFailed(val startFailureReason: StartJobResult.JobError) : LaunchResult()
        data class Failed(val phase: String?, val httpResultCode: Int?) : LaunchResult()
        object AttestationError : LaunchResult()
        object ConnectionError : LaunchResult()
        object StoreAttestationError : LaunchResult()
        object RetryError : LaunchResult()
    }

    suspend fun runJob(onResult: (LaunchResult) -> Unit) {
        val result = when (val delegation = delegate()) {
            is DelegationResult.Success -> when (val job = startJob(delegation)) {
                is StartJobResult.Success -> LaunchResult.DidUploadData(uploadData(job))
                is StartJobResult.Failure -> LaunchResult.StartSmartDriverJobFailed(job.reason)
            }
            DelegationResult.StoreAttestationError -> LaunchResult.StoreAttestationError
            is DelegationResult.AttestationError -> LaunchResult.AttestationError
            is DelegationResult.ConnectionError -> LaunchResult.ConnectionError
            is DelegationResult.RetryError -> LaunchResult.RetryError
            is DelegationResult.Failure -> LaunchResult.Failed(delegation.phase, delegation.httpResultCode)
        }
        onResult(result)
    }
}
