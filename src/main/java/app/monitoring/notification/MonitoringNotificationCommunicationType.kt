package app.monitoring.notification

/**
 * What a monitoring notification plan asks the server to do for one pdr.
 */
enum class MonitoringNotificationCommunicationType {
    Registration,
    Update,
    UpdateAll,
    UpdateDiff,
    Delete,
    DeleteAll,
    LogoutTypeDelete
}
