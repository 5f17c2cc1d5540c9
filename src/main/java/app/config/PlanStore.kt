/*
 * Stores per-printer monitoring notification state in MonitoringNotificationPreferences: a list of
 * last plan hashes, a list of registration results, per-pdr enabled flags and one latest snapshot.
 * Each list save reads the stored list, replaces or adds the entry for one pdr in a map keyed by
 * pdr, and writes the whole list back as JSON under a fixed key. The snapshot is stored as a
 * single JSON value. Reads return null when nothing is stored.
 */
package app.config

import app.monitoring.notification.MonitoringNotificationLastPlan
import app.monitoring.notification.MonitoringNotificationLatestSnapShot as LatestSnapShot
import app.monitoring.notification.NotificationStore
import app.monitoring.notification.MonitoringNotificationRegistrationResult as RegistrationResult
import kotlinx.serialization.builtins.ListSerializer

class PlanStore(
    val storage: MonitoringNotificationPreferences
) : NotificationStore {
    override fun saveRegistration(pdr: String, planHash: String) {
        // associateBy keeps the last entry for a repeated pdr and keeps first-seen order. With
        // stored [A, B], saving B overwrites B in place, while saving C gives [A, B, C].
        val current = (storage.getCachedPlans() ?: emptyList()).associateBy { it.pdr }.toMutableMap()
        current[pdr] = MonitoringNotificationLastPlan(pdr, planHash)
        val list = current.values.toList()
        storage.putString(
            storage.json.encodeToString(ListSerializer(MonitoringNotificationLastPlan.serializer()), list),
            "last_plan_hash",
        )
    }

    /**
     * Returns the planHash stored for pdr by saveRegistration, or null when that pdr has no entry.
     */
    override fun getClientId(pdr: String): String? {
        val existing = storage.getCachedPlans() ?: emptyList()
        return existing.associateBy { it.pdr }[pdr]?.planHash
    }
    override fun setMonitoringEnabled(pdr: String, enabled: Boolean) {
        storage.putBoolean(enabled, "IS_COMPLETE_$pdr")
    }

    /**
     * Defaults to true when no flag was saved for this pdr. A null pdr reads the key ending in
     * "null".
     */
    override fun isEnabled(pdr: String?): Boolean {
        return storage.preferences.getBoolean("IS_COMPLETE_$pdr", true)
    }

    override fun saveSnapShot(snapShot: LatestSnapShot) {
        storage.putString(
            storage.json.encodeToString(LatestSnapShot.serializer(), snapShot),
            "latest_snapshot",
        )
    }

    override fun getLatestSnapShot(): LatestSnapShot? {
        // Returns null both when no snapshot was saved and, below, when the stored JSON cannot be
        // decoded, so callers cannot tell the two cases apart.
        val string = storage.preferences.getString("latest_snapshot", null) ?: return null
        return try {
            storage.json.decodeFromString(LatestSnapShot.serializer(), string)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Works like saveRegistration: upserts by result.pdr, so at most one result per pdr is kept
     * and the newest one wins.
     */
    override fun saveRegistrationResult(result: RegistrationResult) {
        val current =
            (storage.getRegistrationResults() ?: emptyList()).associateBy { it.pdr }.toMutableMap()
        current[result.pdr] = result
        storage.putString(
            storage.json.encodeToString(
                ListSerializer(RegistrationResult.serializer()),
                current.values.toList(),
            ),
            "registration_result_list",
        )
    }

    override fun getRegistrationResults(): List<RegistrationResult>? {
        return storage.getRegistrationResults()
    }
}
