/*
 * Decides whether a printer is eligible in two network steps: first it gets an access token
 * through a client-credentials grant, then it queries eligibility using that token as a Bearer
 * header. The second request includes the serial number only when the analysis agreement is AGREE.
 * Both calls run on the session's dispatcher. Every failure collapses to IneligibleForCel,
 * including a non-200 status, an empty body, a thrown exception or a missing serial, so callers
 * cannot tell an error from a negative answer.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.renneria.cpc.ApiClientHolder
import app.renneria.cpc.CpcConfig
import app.renneria.cpc.ServiceLocator
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.withContext

suspend fun fetchCelEligibility(
    repository: ApiClientHolder,
    printerExtension: IjCsPrinterExtension
): CelEligibilityResult {
    val tokenResult = withContext(repository.session.dispatcher) {
        try {
            // The cast sits inside the try, so a service of the wrong type also ends as
            // ConnectionError instead of escaping.
            val response = (ServiceLocator.celEligibilityApiService.value as CelEligibilityCheckApiService).requestAccessToken(
                "client_credentials",
                CpcConfig.userPoolClientId,
                CpcConfig.authClientSecret,
                CpcConfig.scope
            )
            // Only status 200 counts as success; any other code, including other 2xx codes, is
            // treated as a connection error.
            when (response.raw().code) {
                200 -> {
                    val body = response.body() ?: return@withContext AccessTokenResult.ConnectionError
                    AccessTokenResult.Success(
                        body.access_token
                    )
                }
                else -> AccessTokenResult.ConnectionError
            }
        } catch (e: Exception) {
            AccessTokenResult.ConnectionError
        }
    }

    // Without a token, no eligibility request is made at all.
    if (tokenResult !is AccessTokenResult.Success) {
        return CelEligibilityResult.IneligibleForCel
    }

    val accessToken = tokenResult.accessToken
    val eligibilityResult: EligibilityResult
    // The printer serial number is only sent once the user has agreed
    if (AgreementManager.analysisAgreement != AgreementState.AGREE)
    {
        eligibilityResult = withContext(repository.session.dispatcher) {
            // Trimming keeps stray whitespace around the token out of the Authorization header.
            val authorization = "Bearer ${accessToken.trim()}"
            try {
                val response = (ServiceLocator.cpcRetrofitService.value as CelEligibilityCheckApiService).fetchEligibility(
                    authorization
                )
                when (response.raw().code) {
                    200 -> {
                        val body = response.body() ?: return@withContext EligibilityResult.ConnectionError
                        EligibilityResult.Success(
                            body.eligible
                        )
                    }
                    else -> EligibilityResult.ConnectionError
                }
            } catch (e: Exception) {
                EligibilityResult.ConnectionError
            }
        }
    } else {
        // A null serial ends the check as ineligible without a second request, even though a token
        // was already obtained.
        val serialNumber = printerExtension.productSerialnumber ?: return CelEligibilityResult.IneligibleForCel
        eligibilityResult = withContext(repository.session.dispatcher) {
            val authorization = "Bearer ${accessToken.trim()}"
            try {
                val response = (ServiceLocator.cpcRetrofitService.value as CelEligibilityCheckApiService).fetchEligibilityBySerialNumber(
                    serialNumber,
                    authorization
                )
                when (response.raw().code) {
                    200 -> {
                        val body = response.body() ?: return@withContext EligibilityResult.ConnectionError
                        EligibilityResult.Success(
                            body.eligible
                        )
                    }
                    else -> EligibilityResult.ConnectionError
                }
            } catch (e: Exception) {
                EligibilityResult.ConnectionError
            }
        }
    }

    return when (eligibilityResult) {
        is EligibilityResult.Success -> {
            // Only the exact value 1 means eligible; 0, 2 or any other number gives
            // IneligibleForCel.
            if (eligibilityResult.eligible == 1) {
                CelEligibilityResult.EligibleForCel
            } else {
                CelEligibilityResult.IneligibleForCel
            }
        }
        is EligibilityResult.ConnectionError -> {
            // Transport and server failures are reported the same way as a negative answer.
            CelEligibilityResult.IneligibleForCel
        }
    }
}
