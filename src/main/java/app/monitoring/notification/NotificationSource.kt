package app.monitoring.notification

/**
 * resolve may return null or any type, so callers must check the result themselves.
 */
interface NotificationSource {
    val key: String

    /**
     * 通知の内容を取得する
     */
    suspend fun resolve(): Any?
}
