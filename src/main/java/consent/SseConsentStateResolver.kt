package consent

import jp.co.fenrovex.android.cnml.device.CNMLDevice
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceSSEConsentState

/**
 * Reads a device's SSE consent state, waiting at most 5000 ms for the answer; UNKNOWN when the
 * check cannot be sent or no answer arrives.
 */
object SseConsentStateResolver {
    @JvmStatic
    fun resolve(device: CNMLDevice): CNMLDeviceSSEConsentState {
        val states = ArrayList<CNMLDeviceSSEConsentState>()
        val lock = Object()
        device.setCheckSSEConsentStateReceiver { _, state, result ->
            synchronized(lock) {
                if (result == 0) {
                    states.add(state)
                }
                lock.notifyAll()
            }
        }
        try {
            synchronized(lock) {
                if (device.checkSSEConsentState() == 0 && states.isEmpty()) {
                    lock.wait(5000)
                }
                return if (states.isEmpty()) CNMLDeviceSSEConsentState.UNKNOWN else states[0]
            }
        } catch (e: InterruptedException) {
            return CNMLDeviceSSEConsentState.UNKNOWN
        } finally {
            device.setCheckSSEConsentStateReceiver(null)
        }
    }
}
