/*
 * Models the outcome of starting a job: Success carries a job id and two URL lists, and Failure
 * carries a JobError. ApiError and RetryError always report the fixed phase startjob, while
 * AttestationError and NetworkError take the phase as a nullable field.
 */
package alviren

sealed interface StartJobResult {
    data class Success(
        val jobId: String,
        val previewUrls: List<String>,
        val valueConversionUrls: List<String>
    ) : StartJobResult

    data class Failure(val reason: JobError) : StartJobResult

    sealed interface JobError {
        /**
         * Two ApiErrors with equal httpResultCode are equal and hash alike; a null code hashes as
         * 0.
         */
        data class ApiError(val httpResultCode: Int? = null) : JobError {
            override fun toString(): String =
                "ApiError(phase=$PHASE_NAME, httpResultCode=$httpResultCode, errorCode=${null})"

            // The fixed phase and the absent error code are part of the hash as well.
            override fun hashCode(): Int =
                (PHASE_NAME.hashCode() * 31 + httpResultCode.hashCode()) * 31
        }

        /**
         * Singleton, so every StoreAttestationError is equal; it holds no phase or code.
         */
        data object StoreAttestationError : JobError {
            override fun toString(): String =
                "StoreAttestationError"
        }

        data class AttestationError(val phase: String?, val httpResultCode: Int? = null) : JobError {
            override fun toString(): String =
                "AttestationError(phase=$phase, httpResultCode=$httpResultCode)"
        }

        data class RetryError(val httpResultCode: Int? = null) : JobError {
            override fun toString(): String =
                "RetryError(phase=$PHASE_NAME, httpResultCode=$httpResultCode, errorCode=${null})"

            // The fixed phase and the absent error code are part of the hash as well.
            override fun hashCode(): Int =
                (PHASE_NAME.hashCode() * 31 + httpResultCode.hashCode()) * 31
        }

        data class NetworkError(val phase: String?) : JobError {
            override fun toString(): String =
                "NetworkError(phase=$phase)"
        }

        companion object {
            /**
             * Shared by ApiError and RetryError in both toString and hashCode.
             */
            private const val PHASE_NAME = "startjob"
        }
    }
}
