package attestation

import java.io.IOException

/**
 * Failures are plain values; StoreException carries one wherever an IOException has to be thrown.
 */
sealed interface StoreError {
    data class Api(
        val phase: String,
        val code: Int,
        val message: String?,
    ) : StoreError

    data class Integrity(
        val message: String,
    ) : StoreError

    data class Crypto(
        val message: String,
        val cause: Throwable? = null,
    ) : StoreError

    /**
     * Here the cause is required and limited to IOException; elsewhere it is optional.
     */
    data class Network(
        val phase: String,
        val cause: IOException,
    ) : StoreError

    data class Certificate(
        val message: String,
    ) : StoreError

    data class Unexpected(
        val message: String,
        val cause: Throwable? = null,
    ) : StoreError
}
