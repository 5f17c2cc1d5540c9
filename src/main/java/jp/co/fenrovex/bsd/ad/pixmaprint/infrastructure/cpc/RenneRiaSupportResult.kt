/*
 * Support check outcome: a flag, or Failure.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

sealed class RenneRiaSupportResult {
    data class Success(val isSupport: Boolean) : RenneRiaSupportResult()
    data object Failure : RenneRiaSupportResult()
}
