package app.chatbot

/**
 * AuthorizationStore
 * チャットボットの認証情報を保持するクラス
 */
object AuthorizationStore {

    /**
     * 保持している認証情報関係のデータ
     */
    private var authorization: ChatbotAuthorization = ChatbotAuthorization()

    /**
     * AuthorizationStoreに保持している認証情報を取得する。
     *
     * @return ChatbotAuthorization
     */
    @Synchronized
    fun getAuthorization(): ChatbotAuthorization = authorization
}
