package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

/**
 * Result of registering a CPC account to a printer; Failure carries an error code.
 */
sealed class RegisterCpcAccountResult {
    data object Success : RegisterCpcAccountResult()
    data class Failure(val errorCode: Int) : RegisterCpcAccountResult()
}
