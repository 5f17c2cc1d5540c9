/*
 * Closed set of store failure cases, each carrying a message or a phase with details;
 * StoreException wraps one so it can be thrown as an IOException.
 */
package attestation

import java.io.IOException

sealed interface StoreError {
    /**
     * The message is nullable, so an API error can carry only its phase and code.
     */
    data class ApiError(
        val phase: String,
        val code: Int,
        val message: String?,
    ) : StoreError

    data class IntegrityError(
        val message: String,
    ) : StoreError

    data class CryptoError(
        val message: String,
        val cause: Throwable? = null,
    ) : StoreError

    /**
     * Unlike CryptoError and UnexpectedError, the cause here is required and must be an
     * IOException.
     */
    data class NetworkError(
        val phase: String,
        val cause: IOException,
    ) : StoreError

    data class CertificateError(
        val message: String,
    ) : StoreError

    data class UnexpectedError(
        val message: String,
        val cause: Throwable? = null,
    ) : StoreError
}
