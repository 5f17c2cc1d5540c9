/*
 * Holds a shared NotificationManager reference behind a nullable static instance.
 */
package app.notification

import android.app.NotificationManager

class NotificationState {
    @JvmField
    var notificationManager: NotificationManager? = null

    companion object {
        @JvmField
        var instance: NotificationState? = null
    }
}
