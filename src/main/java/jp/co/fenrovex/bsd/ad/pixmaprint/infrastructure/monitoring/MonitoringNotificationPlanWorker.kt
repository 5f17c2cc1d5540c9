/*
 * WorkManager job that runs one MonitoringNotificationPlan, handed to it as JSON under the key
 * input_data_plan. doWork decodes the plan and passes it to the executor taken from
 * ServiceLocator. It succeeds only when executePlan returns true.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.monitoring

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.di2.ServiceLocator
import app.function.MonitoringNotificationPlan
import app.function.MonitoringNotificationPlanExecutor
import kotlinx.serialization.json.Json

class MonitoringNotificationPlanWorker(appContext: Context, workerParams: WorkerParameters)
    : CoroutineWorker(appContext, workerParams) {

    val repository: MonitoringNotificationPlanExecutor =
        ServiceLocator.monitoringNotificationPlanExecutor.value as MonitoringNotificationPlanExecutor

    override suspend fun doWork(): Result {
        val jsonPlan = inputData.getString("input_data_plan") ?: return Result.failure()
        val plan = try {
            Json.decodeFromString(MonitoringNotificationPlan.serializer(), jsonPlan)
        } catch (_: Exception) {
            // Returning failure rather than retry means WorkManager does not run a plan again if
            // it cannot be decoded.
            return Result.failure()
        }
        return if (repository.executePlan(plan)) {
            Result.success()
        } else {
            Result.failure()
        }
    }
}
