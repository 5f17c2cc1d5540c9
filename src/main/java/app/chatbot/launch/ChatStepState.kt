package app.chatbot.launch

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotRemoteDataSource

/**
 * Holds only the remote data source.
 */
class ChatStepState(val dataSource: ChatbotRemoteDataSource)
