/*
 * Adds a bearer token to outgoing OkHttp requests that lack an Authorization header and resends
 * them with a fresh token on 401 or 403. Tokens come from tokenSource.fetchAndSaveToken, called
 * with scope and the serial number and pdrID of the currently selected printer.
 */
package app.lordatro

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.CvTokenRepository
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import okhttp3.Interceptor
import okhttp3.Response
import printer.registration.PrinterRegistrar

class AuthInterceptor(
    private val tokenSource: CvTokenRepository,
    private val printerProvider: PrinterRegistrar,
    private val scope: String
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val realChain = chain
        var request = realChain.request()
        // A header the caller already set is kept for the first attempt, but a retry replaces it.
        if (request.header("Authorization") == null) {
            synchronized(tokenSource) {
                SessionCache.sessions[scope]
            }
            // If the selected printer is not an IjCsPrinterExtension, or no token comes back, the
            // request is sent without an Authorization header.
            val printer = printerProvider.getSelectedPrinter() as? IjCsPrinterExtension
            printer?.let {
                tokenSource.fetchAndSaveToken(scope, it.productSerialnumber, it.pdrID)
            }?.let { token ->
                request = request.newBuilder().apply { header("Authorization", "Bearer $token") }.build()
            }
        }
        var response = realChain.proceed(request)
        var retry = 1
        // On 401/403 a fresh token is fetched and the request is resent, at most three more times.
        while ((response.code == 401 || response.code == 403) && retry < 4) {
            // A missing printer or token ends the loop, and the last 401 or 403 response goes back
            // to the caller.
            val printer = printerProvider.getSelectedPrinter() as? IjCsPrinterExtension ?: break
            val token =
                tokenSource.fetchAndSaveToken(scope, printer.productSerialnumber, printer.pdrID)
                    ?: break

            request = request.newBuilder().apply { header("Authorization", "Bearer $token") }.build()
            // The rejected response is closed before the request is sent again, so its body is not
            // left open.
            response.close()
            response = realChain.proceed(request)
            retry++
        }
        return response
    }
}
