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

    /**
     * 保持している認証情報。書き換えは synchronized(AuthorizationStore) の中で行う。
     */
    var state: ChatbotAuthorization
        get() = getAuthorization()
        set(value) = synchronized(this) { authorization = value }
}
