package app.monitoring.notification

/**
 * getLatestSnapShot and getRegistrationResults give null before anything is saved; isEnabled
 * accepts a null service, while setMonitoringEnabled needs one.
 */
interface NotificationStore {

    /**
     * 機器監視機能の ON/OFF 状態を保存する
     */
    fun setMonitoringEnabled(service: String, enabled: Boolean)

    /**
     * 機器監視機能の ON/OFF 状態を取得する
     */
    fun isEnabled(service: String?): Boolean

    /**
     * 通知対象の機器情報を保存する
     */
    fun saveSnapShot(item: MonitoringNotificationLatestSnapShot)

    /**
     * 通知対象の機器情報を参照する
     */
    fun getLatestSnapShot(): MonitoringNotificationLatestSnapShot?

    /**
     * clientId を保存する
     */
    fun saveRegistration(service: String, clientId: String)

    /**
     * 保存した clientId を取得する
     */
    fun getClientId(service: String): String?

    /**
     * 保存した登録結果の一覧を取得する
     */
    fun getRegistrationResults(): List<MonitoringNotificationRegistrationResult>?
    /**
     * 登録結果を保存する
     */
    fun saveRegistrationResult(results: MonitoringNotificationRegistrationResult)

}
