/*
 * Groups the app's dependencies as holders made by LazyInit.createSynchronizedLazy from factory
 * objects, so callers reach each store through one shared object; appInfoStore and settingsStore
 * are @JvmField fields that Java code reads directly.
 */
package app.di2

import app.util.LazyInit

object ServiceLocator {

    @JvmField
    val appInfoStore = LazyInit.createSynchronizedLazy(AppInfoStoreFactory())
    val notificationAppInfo = LazyInit.createSynchronizedLazy(NotificationAppInfoFactory())

    val cpcStore = LazyInit.createSynchronizedLazy(CpcStoreFactory())

    @JvmField
    val settingsStore = LazyInit.createSynchronizedLazy(SettingsProvider())

    val monitoringNotificationPlanExecutor = LazyInit.createSynchronizedLazy(ProviderSwitch(0))

    val workManager = LazyInit.createSynchronizedLazy(WorkManagerFactory())
}
