/*
 * Runs one conversion print task for the viewer's printer and turns the reported result into an
 * analytics log and a UI effect. run first shows a waiting message, then builds a PrintTaskRunner
 * from the injected dependencies and source strings. It then suspends in execute, whose emit
 * callback handles each PrintState. run must be called from a coroutine, and pendingJob on the
 * view model is the shared state it releases.
 */
package app.viewmodel2

import app.midanix.PrintTaskRunner
import app.lordatro.MidaNixProcessor
import app.lordatro.PrintDataRepository
import app.text.ResourceMapUtil
import app.webarchive.JobOptions
import app.webarchive.PrintJobInfo
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.MidaNixJobRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.CvCatalogInfoRepositoryImpl
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import java.util.concurrent.CancellationException

// CV Tool 변환 작업을 실행하고, 결과에 따라 분석 로그를 남기고 Effect를 내보냄
// 취소 시 진행 상태를 Done으로 되돌리고, 끝나면 항상 pendingJob을 비움
internal class StartMidaNixHandleContinuation(
    private val viewModel: ViewerViewModel,
    private val midaNixSettings: MidaNixProcessor,
    private val midaNixDevice: PrintDataRepository,
    private val jobRepository: MidaNixJobRepository,
    private val resourceMapUtil: ResourceMapUtil,
    private val sourceUri: String,
    private val sourceName: String,
    private val sourceType: String,
    private val midaNixTask: CvCatalogInfoRepositoryImpl,
    private val printJobInfo: PrintJobInfo,
    private val jobOptions: JobOptions,
    private val macAddress: String
) {
    suspend fun run() {
        try {
            // A new UiState is assigned here rather than a copy of the current one. The message is
            // read from the app context's string resources.
            viewModel.uiState.value = ViewerViewModel.UiState(ViewerViewModel.Progress.Failure(message = MyApplication.getAppContext().getString(R.string.IDMS_MSG_PLEASEWAITFORAWHILE)))
            // This is a hard cast: a printer of another type throws ClassCastException here,
            // before the runner is built, and the finally block still clears pendingJob.
            val ijCsPrinter = viewModel.printer as IjCsPrinterExtension
            val runner = PrintTaskRunner(
                printer = ijCsPrinter,
                context = MyApplication.getAppContext(),
                client = midaNixSettings,
                downloader = midaNixDevice,
                attester = jobRepository,
                logger = resourceMapUtil,
                clientId = sourceUri,
                serviceId = sourceName,
                region = sourceType,
                catalog = midaNixTask
            )
            // Each emitted result first sets progress to Done, replacing the waiting message, and
            // then logs and emits the effect for its branch.
            runner.execute(printJobInfo, jobOptions, emit = { result ->
                    viewModel.uiState.value = ViewerViewModel.UiState(progress = ViewerViewModel.Progress.Done)
                    when (result) {
                        is PrintTaskRunner.PrintState.Completed -> {
                            // Only Completed logs a success. It opens the device dialog with the
                            // same printJobInfo and jobOptions that were given to execute.
                            viewModel.logLaunchFromMidaNix("converted", "success")
                            viewModel.emitEffect(ViewerViewModel.Effect.ShowDeviceDialog(printJobInfo, jobOptions))
                        }
                        is PrintTaskRunner.PrintState.Failed -> {
                            // A Failed result is logged only when at least one of phase, code or
                            // error code is non-null. The dialog is shown either way.
                            if (result.phase != null || result.httpResultCode != null || result.errorCode != null) {
                                // A missing phase is logged as "none". The code goes through
                                // ?.toString(), so a null code stays null.
                                ViewerViewModel.logLaunchFromMidaNix(
                                    "converted",
                                    "failure",
                                    "print_tasks",
                                    if (result.phase != null) result.phase else "none",
                                    result.httpResultCode?.toString(),
                                    result.errorCode
                                )
                            }
                            viewModel.emitEffect(ViewerViewModel.Effect.ShowConversionFailureDialog)
                        }
                        is PrintTaskRunner.PrintState.ConnectionError -> {
                            // Connection errors log "none" for both code positions. Only the phase
                            // comes from the result.
                            ViewerViewModel.logLaunchFromMidaNix(
                                "converted",
                                "failure",
                                "print_tasks",
                                if (result.phase != null) result.phase else "none",
                                "none",
                                "none"
                            )
                            viewModel.emitEffect(ViewerViewModel.Effect.ShowConversionErrorDialog)
                        }
                        PrintTaskRunner.PrintState.Finished -> {
                            // Finished carries no data, so every logged field here is a fixed
                            // string.
                            ViewerViewModel.logLaunchFromMidaNix("converted", "failure", "print_tasks", "store_attestation", "none", "none")
                            // Finished (store attestation) and RetryError pass macAddress as appName.
                            viewModel.emitEffect(ViewerViewModel.Effect.ShowMessage(message = macAddress))
                        }
                        is PrintTaskRunner.PrintState.RetryError -> {
                            // Unlike Failed, RetryError is always logged. With phase and codes all
                            // null it logs "none", null, null.
                            ViewerViewModel.logLaunchFromMidaNix("converted", "failure", "print_tasks", if (result.phase != null) result.phase else "none", result.httpResultCode?.toString(), result.errorCode)
                            viewModel.emitEffect(ViewerViewModel.Effect.ShowError(message = macAddress))
                        }
                        is PrintTaskRunner.PrintState.AttestationError -> {
                            // The error-code position is always "none" here, while the HTTP result
                            // code goes through ?.toString(), so a code of 503 logs "503".
                            ViewerViewModel.logLaunchFromMidaNix("converted", "failure", "print_tasks", if (result.phase != null) result.phase else "none", result.httpResultCode?.toString(), "none")
                            viewModel.emitEffect(ViewerViewModel.Effect.ShowPrintErrorDialog)
                        }
                        // Starting (the download failed) is matched by equality, not by type, and
                        // its log call carries only two extra arguments.
                        PrintTaskRunner.PrintState.Starting -> {
                            // Starting logs under the "download" step, where every other failure
                            // branch logs under "print_tasks".
                            viewModel.logLaunchFromMidaNix("converted", "failure", "download", "download")
                            viewModel.emitEffect(ViewerViewModel.Effect.ShowDownloadErrorDialog)
                        }
                    }
                })
        } catch (e: CancellationException) {
            // If the task is cancelled before any result is emitted, this clears the waiting
            // message set at the start.
            viewModel.uiState.value = ViewerViewModel.UiState(progress = ViewerViewModel.Progress.Done)
            // Rethrowing keeps the cancellation propagating to the caller's coroutine instead of
            // letting the cancelled scope continue as if run had finished.
            throw e
        } finally {
            // Exceptions other than CancellationException are not caught, so they reach the caller
            // after this line runs.
            viewModel.pendingJob = null
        }
    }
}
