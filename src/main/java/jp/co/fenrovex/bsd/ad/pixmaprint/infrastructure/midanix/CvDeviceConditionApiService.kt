package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix

import G9.a_2
import G9.o_2
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

/**
 * Service interface for the CV tool device condition API.
 */
interface CvDeviceConditionApiService {

    @Keep
    @StabilityInferred(parameters = 1)
    data class NotifyDeviceConditionsRequest(
        @D1.b_2("device_serial_number")
        val deviceSerialNumber: String,
        @D1.b_2("device_segment")
        val deviceSegment: String,
        @D1.b_2("device_conditions")
        val deviceConditions: DeviceConditions,
    )

    /**
     * Both flags are nullable, so either condition can be left unset instead of being forced to
     * true or false.
     */
    @Keep
    @StabilityInferred(parameters = 1)
    data class DeviceConditions(
        @D1.b_2("genuine")
        val genuine: Boolean?,
        @D1.b_2("cpc")
        val cpc: Boolean?,
    )

    /**
     * Sends the device conditions of a device to "v1/device-conditions".
     *
     * @param request The device condition data to send.
     */
    @o_2("v1/device-conditions")
    suspend fun notifyDeviceConditions(
        @a_2 request: NotifyDeviceConditionsRequest,
    ): E9.E_2<u8.E_2>
}
