package app.chatbot.launch

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotRemoteDataSource

/**
 * Holds only the remote data source, exposed under the name step.
 */
class ChatStepState(val step: ChatbotRemoteDataSource)
