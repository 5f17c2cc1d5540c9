/*
 * Reads two JSON-encoded lists back from the "monitoring_notification_pref" preference store.
 * Decoding uses a Json instance that ignores unknown keys, so stored data with extra fields still
 * parses.
 */
package app.config

import android.content.Context
import app.monitoring.notification.MonitoringNotificationLastPlan
import app.monitoring.notification.MonitoringNotificationRegistrationResult as RegistrationResult
import app.prefs.AnalyticsLoggerBase
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class MonitoringNotificationPreferences(
    context: Context
) : AnalyticsLoggerBase(
    context, "monitoring_notification_pref"
) {

    companion object {
        /**
         * This key holds a JSON list of MonitoringNotificationLastPlan, not a hash value.
         */
        private const val KEY_PLAN_HASH = "last_plan_hash"
        private const val KEY_REGISTRATION_RESULT = "registration_result_list"
    }

    val json = Json(builderAction = JsonConfig())

    fun getCachedPlans(): List<MonitoringNotificationLastPlan>? {
        val savedData = preferences.getString(KEY_PLAN_HASH, null) ?: return null
        // A missing entry and data that fails to decode both give null, so callers cannot tell the
        // two apart.
        return try {
            json.decodeFromString(ListSerializer(MonitoringNotificationLastPlan.serializer()), savedData)
        } catch (e: Exception) {
            null
        }
    }

    fun getRegistrationResults(): List<RegistrationResult>? {
        val savedData = preferences.getString(KEY_REGISTRATION_RESULT, null) ?: return null
        return try {
            json.decodeFromString(ListSerializer(RegistrationResult.serializer()), savedData)
        } catch (e: Exception) {
            null
        }
    }
}
