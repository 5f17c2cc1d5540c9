/*
 * Runs the cancel flow for one printer on the IO dispatcher and turns every outcome into a
 * CancelCpcResult. cancelCpc first refreshes the access token. On success it calls
 * checkContractStatus, then runs a new CpcPrinterStatusUpdateUseCase built from the same four
 * dependencies and maps its FetchResult. An invalid refresh token instead yields LoginNeeded.
 * cancelCpcAfterAuthentication is the entry point once an authorization code is available: it
 * passes the code to updateAccessToken and, on success, runs the same registered-printer check. In
 * both paths the cancel counts as done only when the registered list is empty or no longer holds
 * the printer.
 */
package app.cpc

import app.cpc2.AccessTokenHolder
import app.cpc2.RenneRiaFetchResult
import app.cpc2.PrinterCpcService
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import printer.registration.PrinterRegistrar

class CancelCpcUseCase(
    private val printer: IjCsPrinterExtension,
    private val renneRiaRepository: PrinterCpcService,
    private val renneRiaAuthenticationManager: RenneRiaTokenManager,
    private val printerManagerApplicationService: PrinterRegistrar
) {
    /**
     * Outcomes of both entry points. LoginNeeded and UpdateAccessTokenFailure come only from
     * cancelCpc. RenneRiaFetchFailure, FetchRefreshTokenFailure and DifferentAccount come only
     * from cancelCpcAfterAuthentication.
     */
    sealed interface CancelCpcResult {
        data object UpdateAccessTokenFailure : CancelCpcResult
        data object FetchRefreshTokenFailure : CancelCpcResult
        data class LoginNeeded(
            val url: String
        ) : CancelCpcResult
        data object RenneRiaFetchFailure : CancelCpcResult
        data object DifferentAccount : CancelCpcResult
        data object GetPrinterListFailure : CancelCpcResult
        data object CancelFailure : CancelCpcResult
        data object Success : CancelCpcResult
    }

    suspend fun cancelCpc(): CancelCpcResult = withContext(Dispatchers.IO) {
        // Each of the three TokenRefreshResult branches returns a result, so nothing runs after
        // this when.
        when (renneRiaAuthenticationManager.refreshAccessToken()) {
            is RenneRiaTokenManager.TokenRefreshResult.Success -> {
                renneRiaRepository.checkContractStatus(printer)

                // A fresh status-update use case is built on every call, sharing this instance's
                // printer and services. It may change printer state and clear tokens as a side
                // effect.
                when (CpcPrinterStatusUpdateUseCase(
                    printer,
                    renneRiaRepository,
                    renneRiaAuthenticationManager,
                    printerManagerApplicationService
                ).fetchCpcRegisteredPrinterAndUpdate()) {
                    // An empty registered list and a list without the selected printer both mean
                    // the printer is no longer registered, so the cancel is treated as done.
                    CpcPrinterStatusUpdateUseCase.FetchResult.Empty, CpcPrinterStatusUpdateUseCase.FetchResult.SelectedPrinterIsNotContained -> {
                        return@withContext CancelCpcResult.Success
                    }

                    CpcPrinterStatusUpdateUseCase.FetchResult.FetchError -> {
                        return@withContext CancelCpcResult.GetPrinterListFailure
                    }

                    // The printer is still in the registered list, so the cancel did not take
                    // effect.
                    CpcPrinterStatusUpdateUseCase.FetchResult.SelectedPrinterIsContained -> {
                        return@withContext CancelCpcResult.CancelFailure
                    }
                }
            }

            RenneRiaTokenManager.TokenRefreshResult.InvalidRefreshToken -> {
                // User info is fetched with the UNREGISTER holder, and the url of whatever result
                // comes back is returned for the login screen. The caller is then expected to call
                // cancelCpcAfterAuthentication with the code it obtains.
                return@withContext when (val result = renneRiaRepository.fetchUserInfo(AccessTokenHolder.UNREGISTER)) {
                    else -> {
                        CancelCpcResult.LoginNeeded(result.url)
                    }
                }

            }

            // The refresh failed for a reason other than an invalid refresh token, so no login is
            // offered.
            RenneRiaTokenManager.TokenRefreshResult.Failure -> {
                return@withContext CancelCpcResult.UpdateAccessTokenFailure
            }
        }
    }

    suspend fun cancelCpcAfterAuthentication(authorizationCode: String): CancelCpcResult = withContext(Dispatchers.IO) {
        // The printer and the authorization code together are exchanged for a token before any
        // registered-printer lookup.
        val renneRiaFetchResult = renneRiaRepository.updateAccessToken(printer, authorizationCode)
        when (renneRiaFetchResult) {
            RenneRiaFetchResult.RenneRiaFetchSuccess -> {
                // The FetchResult mapping matches cancelCpc: Empty and
                // SelectedPrinterIsNotContained give Success, FetchError gives
                // GetPrinterListFailure, and SelectedPrinterIsContained gives CancelFailure.
                when (CpcPrinterStatusUpdateUseCase(
                    printer,
                    renneRiaRepository,
                    renneRiaAuthenticationManager,
                    printerManagerApplicationService
                ).fetchCpcRegisteredPrinterAndUpdate()) {
                    CpcPrinterStatusUpdateUseCase.FetchResult.Empty -> {
                        return@withContext CancelCpcResult.Success
                    }

                    CpcPrinterStatusUpdateUseCase.FetchResult.FetchError -> {
                        return@withContext CancelCpcResult.GetPrinterListFailure
                    }

                    CpcPrinterStatusUpdateUseCase.FetchResult.SelectedPrinterIsContained -> {
                        return@withContext CancelCpcResult.CancelFailure
                    }

                    CpcPrinterStatusUpdateUseCase.FetchResult.SelectedPrinterIsNotContained -> {
                        return@withContext CancelCpcResult.Success
                    }
                }
            }

            RenneRiaFetchResult.RenneRiaFetchFailed -> {
                return@withContext CancelCpcResult.RenneRiaFetchFailure
            }

            // A generic token failure is reported as FetchRefreshTokenFailure, not
            // RenneRiaFetchFailure.
            RenneRiaFetchResult.RenneRiaGenericFailure -> {
                return@withContext CancelCpcResult.FetchRefreshTokenFailure
            }

            // Reported separately, so the caller can tell this case apart from a network or token
            // failure.
            RenneRiaFetchResult.RenneRiaDifferentAccount -> {
                return@withContext CancelCpcResult.DifferentAccount
            }
        }
    }
}
