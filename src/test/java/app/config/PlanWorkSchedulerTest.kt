package app.config

import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.di2.ServiceLocator
import app.function.MonitoringNotificationAppInfo
import app.function.MonitoringNotificationDeviceInfo
import app.function.MonitoringNotificationPlan
import app.function.MonitoringNotificationPlanHandler
import app.monitoring.notification.MonitoringNotificationCommunicationType
import app.monitoring.notification.MonitoringNotificationSettingInfo
import app.monitoring.notification.NotificationStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlanWorkSchedulerTest {

    @Test
    fun aPlanRunsInTheMonitoringWorkerUnderItsPdr() {
        // The host's part: Android creates the manifest's providers when the process starts.
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, app.packageName + ".androidx-startup")
        // Without a client id the send is not made (no request leaves the machine) and fails.
        val plan = MonitoringNotificationPlan(
            MonitoringNotificationSettingInfo("pdrW", MonitoringNotificationCommunicationType.Delete),
            MonitoringNotificationAppInfo(), MonitoringNotificationDeviceInfo("JP", "ja"))
        (ServiceLocator.workManager.value as MonitoringNotificationPlanHandler).handlePlan(plan)

        val workManager = WorkManager.getInstance(app)
        var info: WorkInfo? = null
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && info?.state?.isFinished != true) {
            shadowOf(Looper.getMainLooper()).idle()
            info = workManager.getWorkInfosForUniqueWork("pdrW").get().firstOrNull()
            Thread.sleep(20)
        }
        assertEquals(WorkInfo.State.FAILED, info?.state)
        val store = ServiceLocator.appInfoStore.value as NotificationStore
        assertEquals(false, store.getRegistrationResults()?.single { it.pdr == "pdrW" }?.isSuccess)
    }
}
