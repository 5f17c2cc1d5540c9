/*
 * Refresh outcome: success carries uuid, renneRia and an optional ProductUserInfo list, while
 * three payload-free objects name distinct failure kinds.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import app.cpc2.ProductUserInfo
import java.util.ArrayList

sealed class RefreshResult {
    data class RefreshSuccess(
        val uuid: String,
        val renneRia: String,
        val productUserInfo: ArrayList<ProductUserInfo>?,
    ) : RefreshResult()
    data object RefreshInvalidToken : RefreshResult()
    data object RefreshConnectionError : RefreshResult()
    data object RefreshUpdateFailure : RefreshResult()
}
