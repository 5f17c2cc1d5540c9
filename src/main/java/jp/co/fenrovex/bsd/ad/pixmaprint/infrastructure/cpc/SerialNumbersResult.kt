/*
 * Either a list of serial numbers on success, or a connection failure.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import java.util.ArrayList

sealed class SerialNumbersResult {
    data class Success(val serialNumbers: ArrayList<String>) : SerialNumbersResult()
    data object ConnectionError : SerialNumbersResult()
}
