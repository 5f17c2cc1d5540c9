/*
 * Checks whether a printer's subscription is active by polling its status over a bound network.
 * The connection type selects Wi-Fi or cellular binding, which is requested before polling and
 * released in the finally block, so every exit path releases what was requested. Polling first
 * resolves the printer by a broadcast search, then repeats GetStatus until the printer reports an
 * answer, all within a 3-minute limit. The shared activated flag on the connection info is set
 * once any status succeeds and later decides between Inactivated and a timeout Error.
 */
package zenlevan

import app.printer.discovery.PrinterSearchUtil
import java.util.concurrent.CancellationException
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.DeviceStatusRequest
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeoutOrNull
import app.net.NetUtils
import app.net.NetworkUtils
import app.tasks3.NetworkHelper

/**
 * Polls the printer's status to determine whether its subscription
 * has been activated.
 */
class ConfirmActivationAction(private val info: PrinterConnectionInfo) {

    suspend operator fun invoke(): ActivationState {
        val connectionType = info.connectionType

        try {
            // Connection type 2 binds the cellular network, all others the Wi-Fi network.
            when (connectionType) {
                2 ->
                    NetworkHelper.requestCellular("bindNetworkGetStatusSubscription")
                else ->
                    NetworkHelper.requestWifi("bindNetworkGetStatusSubscription")
            }

            // The loop inside only leaves by returning a state, so null here means the time limit
            // ran out; the limit also covers the printer search.
            val activationState =
                // Waits up to 3 minutes for the printer to complete confirm-if-activation.
                withTimeoutOrNull(3 * 60 * 1000L) {
                    // May retry indefinitely until the printer is found, consuming part of the
                    // 3-minute limit.
                    val result = resolvePrinterFromInfo(info.ijPrinter)
                    // Repeats the confirm-if-activation request using the GetStatus command.
                    while (true) {
                        currentCoroutineContext().ensureActive()

                        val statusResult =
                            try {
                                PrinterStatusFetcher.fetchStatus(
                                    result.ipAddress,
                                    result.protocolGettingStatus,
                                    true,
                                    DeviceStatusRequest(),
                                    false,
                                    false,
                                    1,
                                    false
                                ) as PrinterStatusFetcher.DeviceStatusResult
                            } catch (e: InterruptedException) {
                                // Restarts the loop without waiting; ensureActive at the top still
                                // ends it once the coroutine is cancelled.
                                continue
                            }

                        if (statusResult.statusCode != 0) {
                            // The GetStatus command failed and will be retried.
                            delay(100)
                            continue
                        }

                        // The printer has answered the status request.
                        info.activated = true

                        val status = statusResult.deviceStatus
                        // A status value of 1 returns Activated, 2 waits 100 ms and polls again,
                        // and null or any other value returns an Error.
                        when (status?.zenleVanStatus) {
                            1 -> return@withTimeoutOrNull ActivationState.Activated
                            2 -> delay(100) // Checks again after a short wait.
                            else ->
                                return@withTimeoutOrNull ActivationState.Error(
                                    "This method must be called to subscription printer."
                                )
                        }
                    }

                    @Suppress("UNREACHABLE_CODE")
                    null
                }

            // On timeout, a printer that answered at least once gives Inactivated, while one that
            // never answered gives Error("Timeout.").
            return activationState
                ?: if (info.activated) ActivationState.Inactivated
                else ActivationState.Error("Timeout.")
        } catch (e: InterruptedException) {
            // Turns thread interruption into coroutine cancellation so callers see it as a
            // cancelled operation.
            throw CancellationException()
        } finally {
            // Uses the same connection type read before binding, so the release always matches the
            // network that was requested.
            when (connectionType) {
                2 ->
                    NetworkHelper.releaseCellular("bindNetworkGetStatusSubscription")
                else ->
                    NetworkHelper.releaseWifi("bindNetworkGetStatusSubscription")
            }
        }
    }

    /**
     * Repeats the search every 500 ms until a printer is returned; for connection types other than
     * 0, 1 or 2 nothing is ever found and only cancellation or the caller's timeout ends the loop.
     */
    private suspend fun resolvePrinterFromInfo(info: PrinterDevice): PrinterDevice {
        val intervalTime = 500L

        while (true) {
            currentCoroutineContext().ensureActive()
            // The parameter shadows the class field, so this.info is needed to read the connection
            // type from the connection info.
            val result = when (this.info.connectionType) {
                0, 1 -> {
                    val address = NetUtils.getBroadcastAddress(MyApplication.getAppContext())
                    PrinterSearchUtil.resolvePrinter(400, 400, address, info)
                }

                2 -> {
                    val address = NetworkUtils.getBroadcastAddress(info.ipAddress)
                    PrinterSearchUtil.resolvePrinter(400, 400, address, info)
                }

                else -> null
            }
            if (result != null) {
                return result
            }
            delay(intervalTime)
        }
    }
}
