package clss

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusDeviceInfo

/**
 * Parses a printer's device status XML; null when the XML cannot be parsed.
 */
object ClssStatusParser {
    @JvmStatic
    fun parse(xml: String): CLSSStatusDeviceInfo? =
        try {
            CLSSStatusResponseDevice(xml)
        } catch (e: CLSS_Exception) {
            null
        }
}
