/*
 * Fetches the serial numbers of a user's registered devices for one model, sending the
 * "0"-prefixed model code and the access token as a Bearer header. Any exception, missing body or
 * non-200 status returns ConnectionError.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import app.renneria.cpc.CpcLazyServices.cpcApiService

class FetchRegisteredDevicesCoroutine(
    private val modelCode: String,
    private val userId: String,
    private val accessToken: String,
) {

    suspend fun fetchRegisteredDevices(): SerialNumbersResult {
        val body = "0" + modelCode

        return try {
            val response = (cpcApiService.value as CpcApiService).getDevices2(body, userId, "Bearer $accessToken")

            // Parse response
            val devices = response?.body()
                ?: return SerialNumbersResult.ConnectionError

            if (response.raw().code != 200) {
                return SerialNumbersResult.ConnectionError
            }
            // Only each device's serialNumber is kept, in the order returned, copied into a new
            // ArrayList.
            return SerialNumbersResult.Success(ArrayList(devices.devices.map { it.serialNumber }))
        } catch (e: Exception) {
            SerialNumbersResult.ConnectionError
        }
    }


}
