package app.cpc2

import app.renneria.cpc.CpcPrinterDto

/**
 * Only isLoggedIn and isInUse can change after construction.
 */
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
    /**
     * This when has no else branch, so a new ContractStatus constant breaks compilation until it
     * is mapped here.
     */
    fun getRegistrationStatusText(): String =
        when (cpcContractStatus) {
            ContractStatus.REGISTERED -> "registered"
            ContractStatus.NOT_REGISTERED -> "not-registered"
            ContractStatus.UNKNOWN -> "unknown"
        }

    /**
     * Booleans become "true"/"false" strings. contractStatus uses toString(), while the other
     * typed fields use value.
     */
    fun toDto(): CpcPrinterDto = CpcPrinterDto(
        macAddress = macAddress,
        printerSerial = serial,
        pdrId = pdr,
        deviceId = deviceId,
        printerModel = model.value,
        isSupported = isSupported.toString(),
        isConnected = isConnected.toString(),
        connectionType = connectionType.value,
        printerType = printerType.value,
        contractType = contractType.value,
        contractStatus = cpcContractStatus.toString(),
        isLoggedIn = isLoggedIn.toString(),
        isInUse = isInUse.toString()
    )
}
