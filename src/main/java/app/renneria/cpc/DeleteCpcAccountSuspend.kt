/*
 * Deletes a CPC account through the lazily built CpcApiService, sending the token as a Bearer
 * header, and reduces every outcome to a CpcResult.
 */
package app.renneria.cpc

import java.net.HttpURLConnection.HTTP_NO_CONTENT
import kotlin.coroutines.cancellation.CancellationException
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcApiService

suspend fun deleteCpcAccountSuspend(
    rawAccountId: String,
    cpcClientId: String,
    cpcSessionId: String,
    accessToken: String
): CpcResult {
    // The id is sent with a leading zero, so "123" becomes "0123".
    val cpcAccountId = "0${rawAccountId}"
    return try {
        val cpcApi = CpcLazyServices.cpcApiService.value as CpcApiService
        val response =
            cpcApi.deleteCpcAccount(
                cpcAccountId,
                cpcClientId,
                cpcSessionId,
                "Bearer $accessToken"
            )
        // Only HTTP 204 counts as success; a null response or any other status maps to
        // ConnectionError.
        if (response?.raw()?.code == HTTP_NO_CONTENT) {
            CpcResult.Success
        } else {
            CpcResult.ConnectionError
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        CpcResult.ConnectionError
    }
}
