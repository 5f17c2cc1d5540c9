/*
 * Serializable serial number with an optional purchase date; SerialName fixes its encoded type
 * name.
 */
package app.cpc2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("jp.co.fenrovex.bsd.ad.pixmaprint.domain.cpc.ProductUserInfo")
data class ProductUserInfo(
    val serialNumber: String,
    val purchaseDate: String?
)
