package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix

import com.google.gson.annotations.SerializedName
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

/**
 * Service interface for the CV tool device condition API.
 */
interface CvDeviceConditionApiService {

    @Keep
    @StabilityInferred(parameters = 1)
    data class NotifyDeviceConditionsRequest(
        @SerializedName("device_serial_number")
        val deviceSerialNumber: String,
        @SerializedName("device_segment")
        val deviceSegment: String,
        @SerializedName("device_conditions")
        val deviceConditions: DeviceConditions,
    )

    /**
     * Both flags are nullable, so either condition can be left unset instead of being forced to
     * true or false.
     */
    @Keep
    @StabilityInferred(parameters = 1)
    data class DeviceConditions(
        @SerializedName("genuine")
        val genuine: Boolean?,
        @SerializedName("cpc")
        val cpc: Boolean?,
    )

    /**
     * Sends the device conditions of a device to "v1/device-conditions".
     *
     * @param request The device condition data to send.
     */
    @POST("v1/device-conditions")
    suspend fun notifyDeviceConditions(
        @Body request: NotifyDeviceConditionsRequest,
    ): Response<Unit>
}
