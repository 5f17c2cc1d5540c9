/*
 * Serializable user data where products may be null, and SerialName fixes the encoded type name.
 */
package app.cpc2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("jp.co.fenrovex.bsd.ad.pixmaprint.domain.cpc.RenneRia")
data class RenneRia(val uuid: String, val email: String, val products: List<ProductUserInfo>?)
