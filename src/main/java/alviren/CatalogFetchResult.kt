/*
 * Sealed result of fetching catalogs, so callers can exhaustively `when` over the cases. There is
 * one success case carrying the catalog list and five failure kinds. Where each applies, a failure
 * records the phase that failed, an HTTP code and an optional error code.
 */
package alviren

sealed interface CatalogFetchResult {
    data class CatalogSuccess(val catalogInfo: List<CvCatalog>) : CatalogFetchResult {
        override fun toString() = "Success(catalogInfo=$catalogInfo)"
    }

    /**
     * Unlike the retry variant, phase has no default here and the HTTP code may be null.
     */
    data class CatalogFailure(
        val phase: String,
        val httpResultCode: Int?,
        val errorCode: String? = null,
    ) : CatalogFetchResult {
        override fun toString() = "Failure(phase=$phase, httpResultCode=$httpResultCode, errorCode=$errorCode)"
    }

    // Retry errors always come from the catalog request phase.
    data class CatalogRetryError(
        val phase: String = "get_catalog",
        val httpResultCode: Int,
        val errorCode: String? = null,
    ) : CatalogFetchResult {
        override fun toString() = "RetryError(phase=$phase, httpResultCode=$httpResultCode, errorCode=$errorCode)"
    }

    /**
     * Connection and attestation errors carry no error code and allow a null phase.
     */
    data class CatalogConnectionError(val phase: String?) : CatalogFetchResult {
        override fun toString() = "ConnectionError(phase=$phase)"
    }

    data class CatalogAttestationError(val phase: String?, val httpResultCode: Int?) : CatalogFetchResult {
        override fun toString() = "AttestationError(phase=$phase, httpResultCode=$httpResultCode)"
    }

    object CatalogStoreAttestationError : CatalogFetchResult {
        override fun equals(other: Any?): Boolean = other is CatalogStoreAttestationError

        override fun hashCode(): Int = -1502970773

        override fun toString() = "StoreAttestationError"
    }
}
