package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import android.util.Base64
import app.renneria.cpc.AuthConstants
import app.renneria.cpc.PkceGenerator
import app.cpc2.AccessTokenHolder
import app.cpc2.ContractStatus
import app.cpc2.ContractType
import app.cpc2.PrinterType
import app.cpc2.UrlResult
import app.printsettings.PrintDevice
import app.util.encoding.Charsets
import kotlinx.coroutines.withContext
import java.security.SecureRandom

/**
 * Suspend function to get the Canon Online registration or login URL for the given printer.
 *
 * Unless the printer type is NONE, a PRS access token and a PRS id are fetched and added
 * to the URL.
 *
 * @param cpcPrinterRepository Repository providing the printer details and the API client.
 * @param printer The selected printer details.
 * @param isPrinterUnregistered Selects the "login" purpose when true, "register" otherwise.
 * @param userInfo Screen whose screenId is put into the URL.
 * @return A [UrlResult] containing the generated authentication URL or an error state.
 */
suspend fun fetchStartPageUrlSuspend(
    cpcPrinterRepository: CpcPrinterRepository,
    printer: PrintDevice,
    isPrinterUnregistered: Boolean,
    userInfo: AccessTokenHolder,
): UrlResult {
    // Missing printer details are reported as GetTokenFailure, the same as a token error.
    val printerDetail =
        cpcPrinterRepository.getPrinterDetails(printer.macAddress)
            ?: return UrlResult.GetTokenFailure // If printer details not found, return token failure

    // Fetch PRS access token
    val prsAuthUrl: String =
        if (printerDetail.printerType != PrinterType.NONE) {
            // Printers of type NONE skip both PRS calls and add nothing to the URL. The others
            // must obtain a PRS token and a PRS id, which is added as "&prs=<id>".
            when (
                val prsTokenResult =
                    withContext(cpcPrinterRepository.contextHolder.dispatcher) {
                        cpcPrinterRepository.getPrsAccessToken()
                    }
            ) {
                is PrsAccessTokenResult.ConnectionError -> {
                    return UrlResult.GetTokenFailure
                }

                is PrsAccessTokenResult.Success -> {
                    val modelName = printer.modelName
                    // Without a readable serial number no PRS lookup is tried and GetPrsFailure is
                    // returned.
                    val serialNumber =
                        String(
                            printer.parseSerialNumber() ?: return UrlResult.GetPrsFailure,
                            Charsets.UTF_8,
                        )
                    when (
                        val result =
                            withContext(cpcPrinterRepository.contextHolder.dispatcher) {
                                cpcPrinterRepository.getPrs(
                                    modelName!!,
                                    serialNumber,
                                    prsTokenResult.accessToken,
                                )
                            }
                    ) {
                        is PrsResult.ConnectionError -> return UrlResult.GetPrsFailure
                        is PrsResult.Success -> java.lang.String.format("&prs=%s", result.prsId)
                    }
                }
            }
        } else {
            ""
        }

    // Determine URL purpose
    val urlPurpose = if (isPrinterUnregistered) "login" else "register"

    // Append smc flag if the printer has no contract type
    val smcFlag = if (printerDetail.contractType == ContractType.NONE) "&smc=true" else ""

    // Append pdm flag for certain registration cases
    val pdmFlag =
        if (printerDetail.printerType == PrinterType.REQUIRED &&
            (printerDetail.cpcContractStatus == ContractStatus.NOT_REGISTERED ||
                printerDetail.cpcContractStatus == ContractStatus.UNKNOWN)
        ) {
            "&pdm=1"
        } else {
            ""
        }

    // The verifier generated here must be the one sent later in the token exchange. Otherwise the
    // server rejects the code, because the codeChallenge put into this URL will not match.
    PkceGenerator.generateCodeVerifier()

    // Must equal the redirect URI used when exchanging the code for tokens.
    val redirectUrl = "canonij1cpc://?src=0"
    val nonce = PkceGenerator.nonce
    val codeChallenge = PkceGenerator.codeChallenge

    // Random URL-safe state value
    val random = SecureRandom()
    // 24 random bytes encode to exactly 32 Base64 characters, so no padding is needed. The
    // URL-safe alphabet lets the state go into the query without escaping.
    val stateBytes = ByteArray(24)
    random.nextBytes(stateBytes)
    val state = Base64.encodeToString(stateBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

    // Format the URL with the returned parameters
    val url =
        String.format(
            AuthConstants.loginUrl,
            nonce,
            userInfo.screenId,
            redirectUrl,
            state,
            urlPurpose,
            smcFlag,
            prsAuthUrl,
            pdmFlag,
            codeChallenge,
        )

    // Return the final URL as a success result
    return UrlResult.Success(url)
}
