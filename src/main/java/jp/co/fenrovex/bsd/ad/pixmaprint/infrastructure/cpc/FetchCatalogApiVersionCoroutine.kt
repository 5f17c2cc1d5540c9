package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import app.renneria.cpc.CpcAuthUtils
import app.renneria.cpc.CpcLazyServices.cpcApiServiceFallback

class FetchCatalogApiVersionCoroutine(private val retrofit: CpcAuthUtils) {

    /**
     * Fetches the CatalogAPI version; returns ConnectionError on any failure.
     *
     * @return VersionResult
     */
    suspend fun fetchCatalogApiVersion(): VersionResult {
        // Every failure path ends as ConnectionError: non-200 status, null body, null version,
        // version not matching VERSION_PATTERN, or any exception. Callers cannot tell these cases
        // apart.
        return try {
            val response = (cpcApiServiceFallback.value as CpcApiService).getCatalogApiVersion()

            // Check HTTP status code
            if (response.raw().code != 200) {
                return VersionResult.ConnectionError
            }

            val versionResponse = response.body()
            if (versionResponse != null && versionResponse.version != null) {
                // Validate version format
                if (CpcAuthUtils.VERSION_PATTERN.matcher(versionResponse.version).matches()) {
                    return VersionResult.Success(versionResponse.version)
                }
            }
            // Catch-all return for invalid version or null body
            return VersionResult.ConnectionError
        } catch (e: Exception) {
            // Any exception → connection error
            return VersionResult.ConnectionError
        }
    }
}
