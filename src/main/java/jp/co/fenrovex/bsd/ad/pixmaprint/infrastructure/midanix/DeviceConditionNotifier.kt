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
        // cartridgeGenuine: GenuineConsumables → true, NotGenuineConsumables → false, else null
        val cartridgeGenuine: Boolean? = when (genuineResult) {
            // Unsupported (out of scope) and the undecided results are sent as unknown (null).
            GenuineIneligibleResult.GenuineConsumables -> true
            GenuineIneligibleResult.NotGenuineConsumables -> false
            GenuineIneligibleResult.Confirming, GenuineIneligibleResult.NotConnected -> null
            GenuineIneligibleResult.Unsupported -> null
            GenuineIneligibleResult.ProcessError -> null
        }
        // cartridgeCount (cpc): CpcRegistered → true, NotCpcRegistered → false, NotConnected → null
        val cartridgeCount: Boolean? = when (cpcResult) {
            CpcResult.CpcRegistered -> true
            CpcResult.NotCpcRegistered -> false
            CpcResult.NotConnected -> null
        }

        // Skip API call if both device conditions are UNKNOWN (null)
        if (cartridgeCount == null && cartridgeGenuine == null) {
            return
        }

        // Null fields are sent as they are, so one known condition can go with the other left
        // unknown.
        val request = CvDeviceConditionApiService.NotifyDeviceConditionsRequest(
            deviceSerialNumber = printerId,
            deviceSegment = "home-cartridge",
            deviceConditions = CvDeviceConditionApiService.DeviceConditions(
                genuine = cartridgeGenuine,
                cpc = cartridgeCount
            )
        )

        try {
            // A fresh client with client attestation and client credential is built on every call.
            val okHttpClient = CvClientProvider
                .buildHttpClient(
                    refreshOnFailuretoken = true,
                    refreshOnFailure = true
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
