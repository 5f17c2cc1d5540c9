/*
 * Bundles the three CPC-related services so they can serve as a with receiver.
 */
package app.cpc

import app.cpc2.PrinterCpcService
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import printer.registration.PrinterRegistrar

class CpcServices(
    val renneRiaRepository: PrinterCpcService,
    val renneRiaAuthenticationManager: RenneRiaTokenManager,
    val printerManagerApplicationService: PrinterRegistrar
)
