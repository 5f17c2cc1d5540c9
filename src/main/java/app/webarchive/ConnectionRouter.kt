/*
 * Maps printer connection types to usage codes, then sends each code to a network request or
 * release helper, with one router per name. Callers get a router from getInstance, call
 * performAction with a code, and later call performUsage with the same code to release what it
 * took.
 */
package app.webarchive

import android.util.SparseArray
import androidx.annotation.WorkerThread
import app.net.NetworkBinder
import app.tasks3.NetworkHelper
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

class ConnectionRouter(val name: String) {

    companion object {
        /**
         * Keyed by the name's hashCode, so names with equal hashes resolve to the same router.
         */
        @JvmField
        val instances = SparseArray<ConnectionRouter>()

        @JvmStatic
        fun toUsageFlag(printer: PrinterDevice): Int {
            // Connection type 2 gives 0, the cellular request path. Every other type gives 1, the
            // Wifi request path.
            return if (printer.connectionType == 2) 0 else 1
        }

        @JvmStatic
        fun toUsageCode(printer: PrinterDevice): Int {
            // The same split, but other types give 4, the Wifi acquire-and-wait path.
            return if (printer.connectionType == 2) 0 else 4
        }

        @JvmStatic
        @Synchronized
        fun getInstance(name: String): ConnectionRouter {
            var instance = instances.get(name.hashCode())
            if (instance == null) {
                instance = ConnectionRouter(name)
                instances.put(name.hashCode(), instance)
            }
            return instance
        }
    }

    @WorkerThread
    fun performUsage(usage: Int) {
        when (usage) {
            1 -> NetworkHelper.releaseWifi(name)
            0 -> NetworkHelper.releaseCellular(name)
            2 -> NetworkBinder.getState(NetworkHelper.state, NetworkHelper.appContext).releaseUsage(NetworkHelper.appContext, name, 3)
            3 -> NetworkHelper.releaseBoundWifi(name)
            4 -> NetworkHelper.releaseWifi(name)
            else -> throw IllegalArgumentException()
        }
    }

    @WorkerThread
    fun performAction(usage: Int) {
        try {
            when (usage) {
                1 -> NetworkHelper.requestWifi(name)
                0 -> NetworkHelper.requestCellular(name)
                2 -> NetworkHelper.acquireCellularAndWait(name)
                3 -> NetworkHelper.tryBindWifi(name)
                4 -> NetworkHelper.acquireWifiAndWait(name)
                else -> throw IllegalArgumentException()
            }
        } catch (e: InterruptedException) {
            // Restores the interrupt flag so callers can still see the interruption. Codes outside
            // 0 to 4 still throw.
            Thread.currentThread().interrupt()
        }
    }
}
