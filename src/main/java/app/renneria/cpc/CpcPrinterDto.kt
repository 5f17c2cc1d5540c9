/*
 * Defines a serializable record of one printer's identifiers and settings, with every field kept
 * as a string.
 */
package app.renneria.cpc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName fixes the serialized type name to this qualified name rather than the class's
 * own. When isServiceNavigationFailed is missing from the input, it decodes as "false".
 */
@Serializable
@SerialName("jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterDto")
data class CpcPrinterDto(
    val macAddress: String,
    val serial: String,
    val pdr: String,
    val deviceId: String,
    val extendedWarranty: String,
    val inAppBrowser: String,
    val salesCompanyCollaboration: String,
    val askMeLaterOption: String,
    val renneRiaProductRegistration: String,
    val renneRiaMarketingConsent: String,
    val cpcContractStatus: String,
    val isRegisteredFromThisDevice: String,
    val isServiceNavigationFailed: String = "false",
)
