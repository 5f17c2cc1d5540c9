/*
 * Holds the ForegroundService taken from its local binder when the bind succeeds, so same-process
 * callers can call it directly until disconnection.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.application.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class ForegroundConnection : ServiceConnection {
    var boundService: ForegroundService? = null
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        boundService = (service as ForegroundService.LocalBinder).service
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // Cleared on disconnect, so callers must check for null before use.
        boundService = null
    }
}
