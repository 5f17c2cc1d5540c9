/*
 * Runs one print task for a printer and reports its outcome as PrintState values through a suspend
 * callback. execute builds a command string from the printer's catalog and sends it to the
 * processor with the client, service and region IDs. On success it downloads the returned URLs and
 * saves the images into the job info. Every processor result, thrown error or missing catalog is
 * turned into an emitted state, while cancellation is rethrown. Afterwards the catalog is read
 * again and, if present, the job is reported to the attester.
 */
package app.midanix

import android.content.Context
import app.lordatro.MidaNixCommand
import app.lordatro.MidaNixProcessor
import app.lordatro.PrintDataRepository
import app.text.ResourceMapUtil
import app.webarchive.JobOptions
import app.webarchive.PrintJobInfo
import alviren.CvCatalogSource
import alviren.AlviRenResult
import alviren.MidaNixInfoRepository
import alviren.PrintTasksResult
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlin.coroutines.cancellation.CancellationException

internal class PrintTaskRunner(
    private val printer: IjCsPrinterExtension,
    private val context: Context,
    private val client: MidaNixProcessor,
    private val downloader: PrintDataRepository,
    private val attester: MidaNixInfoRepository,
    private val logger: ResourceMapUtil,
    private val clientId: String,
    private val serviceId: String,
    private val region: String,
    private val catalog: CvCatalogSource,
) {

    /**
     * States are emitted inside the try, so an exception thrown by emit itself is caught and
     * followed by a Failed emission. The finally block runs on every path, including the early
     * return and cancellation, so startJob is attempted after any emitted state.
     */
    suspend fun execute(
        printJobInfo: PrintJobInfo, jobOptions: JobOptions, emit: suspend (PrintState) -> Unit
    ) {
        try {
            val command = webInfoCommand()
            // This branch is reached only when fetchCatalogs returns null, since webInfoCommand
            // otherwise always returns a string.
            if (command == null) {
                emit(PrintState.Failed(error = IllegalStateException("CatalogInfo is null")))
                return
            }

            // Despite its name this holds a PrintTasksResult, and only the success case carries
            // URLs to download.
            val printRequestUrl = client.process(clientId, serviceId, region, printer.pdrID, command)
            val state = when (printRequestUrl) {
                is PrintTasksResult.PrintTasksSuccess -> {
                    val alviRenResult = downloader.download(printRequestUrl.urls)
                    when (alviRenResult) {
                        is AlviRenResult.AlviRenSuccess -> {
                            // The job's items are replaced with the saved images before the
                            // options are marked finished and passed on in Completed.
                            printJobInfo.items =
                                AlviRenImageSaver(context = context).saveImages(alviRenResult.alviRenData)
                            jobOptions.markFinished()
                            PrintState.Completed(printJobInfo, miscIntentExtras = jobOptions)
                        }

                        AlviRenResult.AlviRenFailure -> {
                            PrintState.Starting
                        }
                    }
                }
                PrintTasksResult.PrintTasksStoreAttestationError -> {
                    PrintState.Finished
                }
                is PrintTasksResult.PrintTasksAttestationError -> {
                    PrintState.AttestationError(
                        phase = printRequestUrl.phase, httpResultCode = printRequestUrl.httpResultCode
                    )
                }
                is PrintTasksResult.PrintTasksRetryError -> {
                    // The phase is fixed to "print_tasks" and errorCode is left null, because this
                    // result supplies only an HTTP code.
                    PrintState.RetryError(
                        phase = "print_tasks",
                        httpResultCode = printRequestUrl.httpResultCode,
                        errorCode = null
                    )
                }
                is PrintTasksResult.PrintTasksConnectionError -> {
                    PrintState.ConnectionError(phase = printRequestUrl.phase)
                }
                is PrintTasksResult.PrintTasksFailure -> {
                    PrintState.Failed(
                        error = Throwable(
                            "Fetch Download Url result is Failure: phase=print_tasks, httpResultCode=${printRequestUrl.httpResultCode}, errorCode=null"
                        ), phase = "print_tasks", httpResultCode = printRequestUrl.httpResultCode
                    )
                }
            }
            emit(state)

        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            emit(PrintState.Failed(error = e))
        } finally {
            // The job is only reported when the printer's catalog is available.
            val info = webInfoCommand()
            if (info != null) attester.startJob(
                serviceId = serviceId, pdrID = printer.pdrID, info
            )
        }
    }

    /**
     * Builds the command as the write argument followed by the catalog value, joined by a single
     * space. It returns null only when fetchCatalogs yields null. If no entry has the id
     * "webInfoPrint", withValue receives null and a string is still returned.
     */
    private fun webInfoCommand(): String? {

        val catalog = catalog.fetchCatalogs(printer.macAddress) ?: return null
        val catalogInfo = catalog.firstOrNull { it.id == "webInfoPrint" }
        return listOf(
            MidaNixCommand.toArgument(MidaNixCommand.MIDANIX_WRITE),
            MidaNixCommand.MIDANIX.withValue(catalogInfo?.id),
        ).joinToString(" ")
    }

    /**
     * Outcomes emitted by execute. Objects stand for states without data, and the data classes
     * carry the phase, HTTP result code and error code where the processor supplied them.
     */
    sealed interface PrintState {
        object Starting : PrintState
        object Finished : PrintState

        data class Completed(
            val printIntentExtras: PrintJobInfo, val miscIntentExtras: JobOptions
        ) : PrintState

        data class Failed(
            val error: Throwable,
            val phase: String? = null,
            val httpResultCode: Int? = null,
            val errorCode: String? = null
        ) : PrintState

        data class AttestationError(
            val phase: String?,
            val httpResultCode: Int?,
        ) : PrintState

        data class RetryError(
            val phase: String?,
            val httpResultCode: Int?,
            val errorCode: String?,
        ) : PrintState

        data class ConnectionError(
            val phase: String?,
        ) : PrintState
    }
}
