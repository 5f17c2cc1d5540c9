/*
 * A bound service that gives clients its own instance through a local binder, and can leave
 * foreground state while removing its notification.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.application.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder

class ForegroundService : Service() {

    inner class LocalBinder: Binder() {
        val service: ForegroundService
            get() = this@ForegroundService
    }

    override fun onBind(intent: Intent): IBinder {
        return LocalBinder()
    }

    fun stopForegroundService() {
        // API 33 and up take the flag form; older versions use the deprecated boolean, where true
        // also removes the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
    }

}
