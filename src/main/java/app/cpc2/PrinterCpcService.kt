package app.cpc2

import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import printer.registration.PrinterRegistrar

interface PrinterCpcService {
    val printerList: ArrayList<PrinterDetails>

    fun isLoggedIn(): Boolean

    fun setLoggedIn(isLoggedIn: Boolean)

    suspend fun login(printer: IjCsPrinterExtension, printerRegistrar: PrinterRegistrar): SetupResult

    suspend fun updateLogin(printer: IjCsPrinterExtension, redirectUrl: String): SetupResult

    /**
     * Declared to return only UrlResult.Success, so callers need no failure branch.
     */
    fun handleSuccessfulVendorRequest(token: VendorToken): UrlResult.Success

    fun savePrinter(printerDetails: PrinterDetails)

    fun getPrinter(pdrID: String): PrinterDetails?

    fun resetState()

    fun clearStatus()

    fun saveRenneRia(renneRia: String)

    /**
     * The result is nullable, so callers must handle getting no token.
     */
    suspend fun fetchAccessToken(pdrID: String): String?

    fun getRenneRia(): RenneRia?

    suspend fun isRegistered(printer: IjCsPrinterExtension): RegistrationResult

    suspend fun getCpcRegisteredPrinters(printer: IjCsPrinterExtension): CpcRegisteredPrinters

    /**
     * Keyed by pdrID; PrinterRegistrationChecker turns Failure into FailureGettingList.
     */
    suspend fun fetchRegisteredPrinters(pdrID: String): CpcRegisteredPrinters
}
