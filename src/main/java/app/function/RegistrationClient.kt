package app.function

/**
 * 登録処理 I/F クラス.
 *
 */
interface RegistrationClient {
    /**
     * 登録処理を行う.
     *
     * @param request 登録リクエスト
     */
    suspend fun register(request: ConnectionStatusLog): RegistrationResult

    /**
     * 登録解除処理を行う.
     *
     * @param request 登録リクエスト
     */
    suspend fun unregister(request: ConnectionStatusLog): RegistrationResult

    /**
     * 登録済みの設定を更新する.
     *
     * @param request 登録リクエスト
     */
    suspend fun updateSetting(request: ConnectionStatusLog): RegistrationResult

    /**
     * 登録処理結果.
     *
     */
    sealed class RegistrationResult {
        /**
         * 登録成功時のClientIdを保持する。
         */
        data class SuccessWithClientId(val clientId: String) : RegistrationResult()
        /** 登録成功. */
        data object Success : RegistrationResult()
        /** 登録失敗. */
        data object Failure : RegistrationResult()
        /** 登録が必要. */
        data object NeedRegistration : RegistrationResult()
    }
}
