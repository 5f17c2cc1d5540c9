package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import java.util.ArrayList

/**
 * productUserInfo may be null; the three failure cases carry no further detail.
 */
sealed class RefreshResult {
    data class Success(
        val uuid: String,
        val renneRia: String,
        val productUserInfo: ArrayList<*>?,
    ) : RefreshResult()
    data object InvalidRefreshToken : RefreshResult()
    data object ConnectionError : RefreshResult()
    data object FailureUpdateAccessToken : RefreshResult()
}
