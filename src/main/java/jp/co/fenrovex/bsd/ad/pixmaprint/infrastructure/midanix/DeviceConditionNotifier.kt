package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix

import app.lordatro.CvClientProvider
import app.lordatro.ServiceFactory
import alviren.CpcResult
import alviren.GenuineIneligibleResult
import alviren.ProbeFailure
import alviren.ProbeSuccess

/**
 * Infrastructure layer class for notifying the CV printer of device conditions
 * after CPC/Genuine probe determination.
 */
class DeviceConditionNotifier {

    /**
     * Probe process - Notify device conditions
     *
     * Send the device conditions (cartridge count / cartridge genuine) to the CV printer.
     * Failures are swallowed; the API is not called if both conditions are unknown.
     */
    suspend fun notifyDeviceConditions(
        cpcResult: CpcResult,
        genuineResult: GenuineIneligibleResult,
        printerId: String,
        pdr: String
    ) {
        // Convert probe result to Boolean or null
        // cartridgeGenuine: GENUINE → true, NOT_GENUINE → false, UNKNOWN → null
        val cartridgeGenuine: Boolean? = when (genuineResult) {
            // OUT_OF_SCOPE is sent as unknown (null), while INELIGIBLE is sent as not genuine
            // (false).
            GenuineIneligibleResult.GENUINE -> true
            GenuineIneligibleResult.NOT_GENUINE -> false
            GenuineIneligibleResult.UNKNOWN -> null
            GenuineIneligibleResult.OUT_OF_SCOPE -> null
            GenuineIneligibleResult.INELIGIBLE -> false
        }
        // cartridgeCount: SUFFICIENT → true, INSUFFICIENT → false, UNKNOWN → null
        val cartridgeCount: Boolean? = when (cpcResult) {
            CpcResult.SUFFICIENT -> true
            CpcResult.INSUFFICIENT -> false
            CpcResult.UNKNOWN -> null
        }

        // Skip API call if both device conditions are UNKNOWN (null)
        if (cartridgeCount == null && cartridgeGenuine == null) {
            return
        }

        // Null fields are sent as they are, so one known condition can go with the other left
        // unknown.
        val request = CvDeviceConditionApiService.NotifyDeviceConditionsRequest(
            printerId = printerId,
            scenario = "home-cartridge",
            deviceConditions = CvDeviceConditionApiService.DeviceConditions(
                cartridgeGenuine = cartridgeGenuine,
                cartridgeCount = cartridgeCount
            )
        )

        try {
            // A fresh client with client attestation and client credential is built on every call.
            val okHttpClient = CvClientProvider
                .buildHttpClient(
                    needsClientAttestation = true,
                    needsClientCredential = true
                )
            val retrofit = ServiceFactory.buildRetrofit(okHttpClient, pdr)
            val service = retrofit.create(CvDeviceConditionApiService::class.java)
            val response = service.notifyDeviceConditions(request)
            // Only 204 counts as success; any other status, including 200, is treated as a probe
            // failure.
            val probeBResult = if (response.code() == 204) {
                // Probe success
                ProbeSuccess
            } else {
                // Probe failure
                ProbeFailure
            }
        } catch (e: Exception) {
            // Probe failure
            ProbeFailure
        }
    }
}
