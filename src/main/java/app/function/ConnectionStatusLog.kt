package app.function

/**
 * The request a RegistrationClient sends for one pdr, built from a plan's setting, app and device
 * info.
 */
data class ConnectionStatusLog(
    val pdr: String,
    val clientId: String?,
    val uriChannel: String?,
    val marketingAgreement: Boolean?,
    val monitoringEnabled: Boolean?,
    val printerList: List<MonitoringNotificationPrinterCommand>?,
    val deviceInfo: MonitoringNotificationDeviceInfo?,
    val appInfo: MonitoringNotificationAppInfo?,
)
