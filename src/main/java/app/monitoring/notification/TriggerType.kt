package app.monitoring.notification

/**
 * What started a monitoring notification update.
 */
enum class TriggerType {
    HomeScreenShowed,
    LaunchedByPush,
    LaunchedByShare,
    AppUpdate,
    KeepMonitoringProcess,
    ABPScreenFinish,
    CpcLogout,
    CpcLogin
}
