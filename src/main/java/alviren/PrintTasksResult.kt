/*
 * Sealed result of a print-tasks request, with a success case that carries a list of URL strings.
 * Its five failure kinds mirror the catalog results, recording the phase, an HTTP code and an
 * optional error code where each applies.
 */
package alviren

sealed interface PrintTasksResult {
    data class PrintTasksSuccess(
        val urls: List<String>
    ) : PrintTasksResult {
        override fun toString() = "Success(urls=$urls)"
    }

    // Failures and retry errors here always come from the print tasks phase.
    data class PrintTasksFailure(
        val phase: String = "print_tasks",
        val httpResultCode: Int?,
        val errorCode: String? = null,
    ) : PrintTasksResult {
        override fun toString() = "Failure(phase=$phase, httpResultCode=$httpResultCode, errorCode=$errorCode)"
    }

    /**
     * Unlike PrintTasksFailure, the HTTP code here is required and cannot be null.
     */
    data class PrintTasksRetryError(
        val phase: String = "print_tasks",
        val httpResultCode: Int,
        val errorCode: String? = null,
    ) : PrintTasksResult {
        override fun toString() = "RetryError(phase=$phase, httpResultCode=$httpResultCode, errorCode=$errorCode)"
    }

    /**
     * The phase may be null here, in which case toString prints phase=null.
     */
    data class PrintTasksConnectionError(val phase: String?) : PrintTasksResult {
        override fun toString() = "ConnectionError(phase=$phase)"
    }

    data class PrintTasksAttestationError(val phase: String?, val httpResultCode: Int?) : PrintTasksResult {
        override fun toString() = "AttestationError(phase=$phase, httpResultCode=$httpResultCode)"
    }

    /**
     * Equality is by type, so every reference equals every other, and the hash is a fixed
     * constant.
     */
    object PrintTasksStoreAttestationError : PrintTasksResult {
        override fun equals(other: Any?): Boolean = other is PrintTasksStoreAttestationError

        override fun hashCode(): Int = 999375524

        override fun toString() = "StoreAttestationError"
    }
}
