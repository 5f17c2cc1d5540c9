/*
 * Supplies the Firebase Messaging token and an app key kept in prefs.
 */
package app.config

import app.monitoring.notification.NotificationSource
import com.google.firebase.messaging.FirebaseMessaging
import java.util.UUID
import kotlinx.coroutines.tasks.await
import timeouts.TimeoutUtils

class MonitoringNotificationAppInfoRepositoryImpl(private val prefs: NamedPreferences) : NotificationSource {
    override suspend fun fetchToken(): String? = TimeoutUtils.withTimeout(3000L) {
        // Any exception while getting the token yields null, so callers get no token instead of an
        // error.
        return@withTimeout try {
            FirebaseMessaging.getInstance().token.await()
        } catch (e: Exception) {
            null
        }
    }

    override fun getKey(): String {
        val saved = prefs.preferences.getString("app_key", null)
        // When no "app_key" is stored, a random UUID is created, passed to prefs.putString with
        // "app_key", and returned.
        return saved ?: UUID.randomUUID().toString().also {
            prefs.putString(it, "app_key")
        }
    }
}
