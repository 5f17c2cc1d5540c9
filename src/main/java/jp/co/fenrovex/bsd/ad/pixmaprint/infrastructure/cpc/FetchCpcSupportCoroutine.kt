/*
 * Asks the CPC catalog service whether a device model is supported in a region and turns the reply
 * into a CapabilityResult. A thrown call, a missing body or a non-200 status gives
 * ConnectionError. An empty catalog list, or a first entry with cpcSupported false, gives
 * NotSupport. Otherwise seven named features are read from cpcFeatures into Support, and if any of
 * them is absent the result is ConnectionError.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import app.renneria.cpc.CpcLazyServices.cpcApiService

class FetchCpcSupportCoroutine(
    private val modelCode: String,
    private val regionCode: String
) {
    /**
     * Fetches the CPC support status of the device model.
     *
     * @return CapabilityResult
     */
    suspend fun fetchCpcSupport(
        ): CapabilityResult {
        // The service expects the model code with a leading zero, for example "1234" becomes
        // "01234".
        val prefixedModelCode = "0" + modelCode
        val response = try {
            (cpcApiService.value as CpcApiService).getDeviceCatalog(regionCode, prefixedModelCode)
        } catch (e: Exception) {
            return CapabilityResult.ConnectionError
        }

        // Parse response
        val body = response.body()  ?: return CapabilityResult.ConnectionError

        // The body is checked before the status, so a non-200 reply ends as ConnectionError
        // whether or not it has a body.
        if (response.raw().code != 200) {
            return CapabilityResult.ConnectionError
        }
        // Empty catalogList → NotSupport
        val cpcResponse = body.catalogList.firstOrNull()
            ?: return CapabilityResult.NotSupport

        // cpcSupported=false for this device → NotSupport
        if (!cpcResponse.cpcSupported) {
            return CapabilityResult.NotSupport
        }

        // cpcSupported=true but missing required fields → ConnectionError (defensive)
        return try {
            // first throws NoSuchElementException when no feature has the given name, and the
            // catch below turns that into ConnectionError.
            val features = cpcResponse.cpcFeatures
            val extendedWarranty = features.first { it.feature == "ExtendedWarranty" }.supportStatus
            // Three flags become booleans by a case-insensitive match with "true", so "TRUE" gives
            // true and "yes" gives false. The other four values stay as raw strings.
            val inAppBrowser = features.first { it.feature == "InAppBrowser" }.supportStatus.equals("true", ignoreCase = true)
            val supportLegacySubscription = features.first { it.feature == "CAP-I" }.supportStatus.equals("true", ignoreCase = true)
            val salesCompanyCollaboration = features.first { it.feature == "SalesCompanyCollaboration" }.supportStatus.equals("true", ignoreCase = true)
            val renneRiaAskMeLater = features.first { it.feature == "AskMeLaterOption" }.supportStatus
            val renneRiaProductRegistration = features.first { it.feature == "RenneRiaProductRegistration" }.supportStatus
            val renneRiaMarketingConsent = features.first { it.feature == "RenneRiaMarketingConsent" }.supportStatus

            // Success: CPC supported
            CapabilityResult.Support(
                deviceId = cpcResponse.deviceId,
                pdr = cpcResponse.pdr,
                extendedWarranty = extendedWarranty,
                supportsInAppBrowser = inAppBrowser,
                supportsCapI = supportLegacySubscription,
                supportsSalesCompanyCollaboration = salesCompanyCollaboration,
                askMeLaterOption = renneRiaAskMeLater,
                renneRiaProductRegistration = renneRiaProductRegistration,
                renneRiaMarketingConsent = renneRiaMarketingConsent
            )
        } catch (e: Exception) {
            // This catch covers a missing feature and any other exception raised while building
            // Support.
            CapabilityResult.ConnectionError
        }

    }

}
