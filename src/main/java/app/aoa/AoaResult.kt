package app.aoa

import printer.Printer

/**
 * The outcome of an AOA request (create account, service URL) or of the connect ID step.
 */
abstract class AoaResult {
    data class Success(val url: String, val publicKey: String?) : AoaResult()
    data class Approved(val includeDetails: Boolean) : AoaResult()
    data class Rejected(val includeDetails: Boolean) : AoaResult()
    data class Failed(val includeDetails: Boolean) : ServerConnection()
    data class Redirect(val url: String) : AoaResult()
    data class OpenBrowser(val url: String) : AoaResult()
    data class NotifyError(val printer: Printer?) : AoaResult()
    data class NotifyRejected(val printer: Printer?) : AoaResult()
    data class PrinterBusy(val printer: Printer?) : AoaResult()
    object Cancelled : AoaResult()
    object Timeout : AoaResult()
    object Maintenance : ServerMaintenance()
    object Unavailable : ServerMaintenance()
    object OtherError : AoaResult()
    object InvalidAoaAuthInfo : AoaResult()
    object InvalidAppToken : AoaResult()
    /** The server is down for maintenance (503 or result 9500). */
    open class ServerMaintenance : AoaResult()
    /** The request failed or the server could not be reached. */
    open class ServerConnection : AoaResult()
    object CredentialError : AoaResult()
    object InvalidConnectId : AoaResult()
    object PrinterNotSupportedCountry : AoaResult()
    object InvalidDigest : AoaResult()
    object AuthError : AoaResult()
    object AuthRequired : AoaResult()
    object ProxyError : AoaResult()
}
