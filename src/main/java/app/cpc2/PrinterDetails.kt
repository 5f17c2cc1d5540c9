/*
 * Holds one printer's identity, capability and contract data, and only the login and in-use flags
 * can change. Derived getters choose a navigation target and a status label. toDto copies all
 * thirteen fields into CpcPrinterDto, turning booleans into strings and enums into their value or
 * text.
 */
package app.cpc2

import app.renneria.cpc.CpcPrinterDto

class PrinterDetails(
    val macAddress: String,
    val serial: String,
    val pdr: String,
    val deviceId: String,
    val model: PrinterModel,
    val isSupported: Boolean,
    val isConnected: Boolean,
    val connectionType: ConnectionType,
    val printerType: PrinterType,
    val contractType: ContractType,
    val cpcContractStatus: ContractStatus,
    var isLoggedIn: Boolean,
    var isInUse: Boolean
) {
    /** A printer whose details allow the in-app browser goes to the web page. */
    val transition: TransitionDestination get() =
        if (isSupported) TransitionDestination.WEBPAGE else TransitionDestination.APPLICATION_TOP

    /**
     * The when over ContractStatus is exhaustive, so adding a constant breaks compilation until it
     * gets a label here.
     */
    val registrationStatusText: String get() =
        when (cpcContractStatus) {
            ContractStatus.REGISTERED -> "registered"
            ContractStatus.NOT_REGISTERED -> "not-registered"
            ContractStatus.UNKNOWN -> "unknown"
        }

    /**
     * Fields are mapped as paired here, not by matching names: for example, model.value goes to
     * extendedWarranty and isInUse goes to isServiceNavigationFailed.
     */
    fun toDto(): CpcPrinterDto = CpcPrinterDto(
        macAddress = macAddress,
        serial = serial,
        pdr = pdr,
        deviceId = deviceId,
        extendedWarranty = model.value,
        inAppBrowser = isSupported.toString(),
        salesCompanyCollaboration = isConnected.toString(),
        askMeLaterOption = connectionType.value,
        renneRiaProductRegistration = printerType.value,
        renneRiaMarketingConsent = contractType.value,
        cpcContractStatus = cpcContractStatus.toString(),
        isRegisteredFromThisDevice = isLoggedIn.toString(),
        isServiceNavigationFailed = isInUse.toString()
    )
}
