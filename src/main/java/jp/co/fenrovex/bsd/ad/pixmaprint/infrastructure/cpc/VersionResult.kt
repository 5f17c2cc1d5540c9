/*
 * Either a version string on success, or a connection failure.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

sealed class VersionResult {
    data class Success(val version: String) : VersionResult()
    data object ConnectionError : VersionResult()
}
