/*
 * Declares the contract for the printer service, covering login state, printer details looked up
 * by MAC address, access tokens, user info and registered-printer lists. Token, login and
 * registration calls are suspend functions that return sealed results. Callers must run them from
 * a coroutine and handle each possible outcome.
 */
package app.cpc2

import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import printer.registration.PrinterRegistrar

interface PrinterCpcService {
    fun getPrinterList(): ArrayList<PrinterDetails>

    fun isLoggedIn(): Boolean

    fun setLoggedIn(loggedIn: Boolean)

    suspend fun loginPrinter(extension: IjCsPrinterExtension, printerRegistrar: PrinterRegistrar): ConnectionState

    suspend fun updateAccessToken(extension: IjCsPrinterExtension, authCode: String): RenneRiaFetchResult

    fun fetchUserInfo(cpcScreenId: AccessTokenHolder): UrlResult.Success

    fun savePrinterDetails(cpcPrinter: PrinterDetails)

    /**
     * The result is nullable, so callers must handle a MAC address that has no saved details.
     */
    fun getPrinterDetails(macAddress: String): PrinterDetails?

    fun reset()

    fun clearState()

    fun setAccessToken(macAddress: String)

    suspend fun fetchAccessToken(authCode: String): TokenResult

    fun getRenneRia(): RenneRia?

    suspend fun registerPrinter(extension: IjCsPrinterExtension): RegisterAccountResult

    suspend fun checkContractStatus(extension: IjCsPrinterExtension)

    /**
     * Keyed by pdrID; PrinterRegistrationChecker turns RegisteredPrintersFailure into
     * FailureGettingList.
     */
    suspend fun fetchRegisteredPrinters(modelCode: String): CpcRegisteredPrinters
}
