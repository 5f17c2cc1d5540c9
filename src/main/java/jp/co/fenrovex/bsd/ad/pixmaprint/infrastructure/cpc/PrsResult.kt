/*
 * PRS registration outcome: an id, or ConnectionError.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

sealed class PrsResult {
    data class Success(val prsId: String) : PrsResult()
    data object ConnectionError : PrsResult()
}
