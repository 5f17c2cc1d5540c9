/*
 * Drives one midanix run for the viewer screen. The runner calls back with each launch result,
 * which resets the viewer's progress to Done and emits one effect. An upload result also stores a
 * copy of the source uris in the shared preview cache, keyed by the current session id. Once the
 * runner returns or throws, a cancelled scope triggers a finishing command built from the
 * printer's catalogs and the session id. The viewer's secondaryJob is then cleared and any caught
 * throwable, cancellation included, is rethrown.
 */
package app.viewmodel2

import android.net.Uri
import app.midanix.MidaNixRunner
import app.lordatro.MidaNixCommand
import app.lordatro.FinishSmartDriverJobContinuation
import app.lordatro.PrintSettingsStore
import alviren.StartJobResult
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Runs one midanix job for the viewer, turns each launch result into a UI effect, and sends a
 * finishing command when the scope has been cancelled.
 */
class MidaNixProcessCoroutine(
    private val midaNixRunner: MidaNixRunner,
    private val viewModel: ViewerViewModel,
    private val printer: IjCsPrinterExtension,
    private val uris: List<Uri>,
    private val previewKey: String,
) {
    /**
     * Whether the finishing step runs depends only on scope.isActive, read after the runner
     * returns or throws; an ordinary error while scope is still active sends no finishing command.
     */
    suspend fun run(scope: CoroutineScope) {
        var failure: Throwable? = null
        try {
            midaNixRunner.runJob { handleLaunchResult(it) }
        } catch (e: CancellationException) {
            // On cancellation the ui state is replaced by a fresh UiState with progress Done, so
            // its other fields return to their defaults.
            viewModel.uiState.value = ViewerViewModel.UiState(progress = ViewerViewModel.Progress.Done)
            failure = e
        } catch (e: Throwable) {
            // The throwable is kept, not rethrown at once, so the finishing step and the
            // secondaryJob reset below still run before it propagates.
            failure = e
        }
        if (!scope.isActive) {
            val catalogs = viewModel.cvCatalogInfoRepository.fetchCatalogs(printer.macAddress)
            // catalogId can only be "webInfoPrint" or null: catalogs with ids [a, webInfoPrint]
            // give "webInfoPrint", while a null list or one without that id gives null and skips
            // the finishing command.
            val catalogId: String? = (catalogs?.firstOrNull { it.id == "webInfoPrint" }?.id)
            val pStore = PrintSettingsStore.getSessionId()
            val midaNixStore = pStore
            // Both the catalog and a session id are required; if either is missing, nothing is
            // sent.
            if (catalogId != null && midaNixStore != null) {
                val w = MidaNixCommand.MIDANIX_WRITE.build(null)
                val t = MidaNixCommand.MIDANIX.build(catalogId)
                val sep = " "
                // The write command, then the midanix command carrying the catalog id, joined by
                // one space.
                val s = listOf(w, t).joinToString(sep)
                val pdrID = printer.pdrID
                // Not cancellable, so it still runs after the scope has been cancelled
                withContext(NonCancellable, FinishSmartDriverJobContinuation(pdrID, s, midaNixStore))
            }
        }
        viewModel.secondaryJob = null
        // Rethrowing a caught CancellationException lets cancellation reach the caller after the
        // cleanup above.
        if (failure != null) throw failure
    }

    private fun handleLaunchResult(result: MidaNixRunner.LaunchResult) {
        // Every launch result first resets the ui state to a new UiState with progress Done,
        // before its effect is emitted.
        viewModel.uiState.value = ViewerViewModel.UiState(progress = ViewerViewModel.Progress.Done)
        when (result) {
            is MidaNixRunner.LaunchResult.DidUploadData -> {
                val cache = PrintSettingsStore.getSessionId()
                // A null or blank session id skips the cache write, but ShowPreview is still
                // emitted below.
                if (cache != null && !cache.isBlank()) {
                    synchronized(PrintSettingsStore.LOCK) {
                        // ArrayList(uris) stores a copy of the list, and the write to the shared
                        // cache happens while holding PrintSettingsStore.LOCK.
                        PrintSettingsStore.state.previewCache[cache] = ArrayList(uris)
                    }
                }
                viewModel.emitEffect(ViewerViewModel.Effect.ShowPreview(result.uri))
            }
            is MidaNixRunner.LaunchResult.StartSmartDriverJobFailed -> {
                // Each job error reason maps to exactly one effect; the message and error effects
                // take previewKey unchanged.
                when (val reason = result.startFailureReason) {
                    is StartJobResult.JobError.ApiError -> viewModel.emitEffect(ViewerViewModel.Effect.ShowUpdate)
                    is StartJobResult.JobError.NetworkError -> viewModel.emitEffect(ViewerViewModel.Effect.ShowConfirm)
                    StartJobResult.JobError.StoreAttestationError -> viewModel.emitEffect(ViewerViewModel.Effect.ShowMessage(previewKey))
                    is StartJobResult.JobError.RetryError -> viewModel.emitEffect(ViewerViewModel.Effect.ShowError(previewKey))
                    is StartJobResult.JobError.AttestationError -> viewModel.emitEffect(ViewerViewModel.Effect.ShowNothing)
                }
            }
            is MidaNixRunner.LaunchResult.Failed -> viewModel.emitEffect(ViewerViewModel.Effect.NavigateBack)
            MidaNixRunner.LaunchResult.AttestationError -> viewModel.emitEffect(ViewerViewModel.Effect.ShowAttestationError)
            MidaNixRunner.LaunchResult.ConnectionError -> viewModel.emitEffect(ViewerViewModel.Effect.ShowMessage(previewKey))
            MidaNixRunner.LaunchResult.StoreAttestationError -> viewModel.emitEffect(ViewerViewModel.Effect.ShowError(previewKey))
            MidaNixRunner.LaunchResult.RetryError -> viewModel.emitEffect(ViewerViewModel.Effect.ShowNothing)
        }
    }
}
