package app.monitoring.notification

/**
 * fetchToken gives null when no push token can be had.
 */
interface NotificationSource {
    fun getKey(): String

    /**
     * 通知の内容を取得する
     */
    suspend fun fetchToken(): String?
}
