package app.config

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.function.MonitoringNotificationPlan
import app.function.MonitoringNotificationPlanHandler
import kotlinx.serialization.json.Json
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.monitoring.MonitoringNotificationPlanWorker

class PlanWorkScheduler(private val workManager: WorkManager) : MonitoringNotificationPlanHandler {
    override fun handlePlan(plan: MonitoringNotificationPlan) {
        val data = Json.encodeToString(MonitoringNotificationPlan.serializer(), plan)
        val taskName = plan.settingInfo.pdr
        val inputData = workDataOf("input_data_plan" to data)
        val workRequest = OneTimeWorkRequest.Builder(MonitoringNotificationPlanWorker::class.java)
            .setInputData(inputData)
            .build()
        // The work name is the plan's pdr. APPEND_OR_REPLACE queues behind unfinished work
        // of that name, or replaces a chain that failed or was cancelled.
        workManager.enqueueUniqueWork(
            taskName,
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            workRequest
        )
    }
}
