package app.lordatro

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.CvTokenRepository
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import o9.D_2
import o9.t_2
import printer.registration.PrinterRegistrar
import t9.f

class AuthInterceptor(
    private val tokenSource: CvTokenRepository,
    private val printerProvider: PrinterRegistrar,
    private val scope: String
) : t_2 {
    override fun intercept(chain: t_2.a_2): D_2 {
        val realChain = chain as f
        var request = realChain.e
        // An Authorization header already set by the caller is kept. A token is added only when
        // none is present.
        if (request.c.b("Authorization") == null) {
            synchronized(tokenSource) {
                SessionCache.sessions[scope]
            }
            val printer = printerProvider.getSelectedPrinter() as? IjCsPrinterExtension
            printer?.let {
                // If no printer is selected or the token is null, the request goes out without a
                // header.
                tokenSource.fetchAndSaveToken(scope, it.productSerialnumber, it.pdrID)
            }?.let { token ->
                request = request.a().apply { b("Authorization", "Bearer $token") }.a()
            }
        }
        var response = realChain.a(request)
        var retry = 1
        // On 401/403 a fresh token is fetched and the request is resent, at most three more times.
        while ((response.d == 401 || response.d == 403) && retry < 4) {
            // Retrying stops as soon as no printer is selected or no token comes back, and the
            // last 401/403 response is returned.
            val printer = printerProvider.getSelectedPrinter() as? IjCsPrinterExtension ?: break
            val token =
                tokenSource.fetchAndSaveToken(scope, printer.productSerialnumber, printer.pdrID)
                    ?: break

            request = request.a().apply { b("Authorization", "Bearer $token") }.a()
            // The failed response is closed before the resend so its connection can be released.
            response.close()
            response = realChain.a(request)
            retry++
        }
        return response
    }
}
