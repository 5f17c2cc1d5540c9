/*
 * Holds a single ChatbotRemoteDataSource, exposed as chatbotRepository.
 */
package app.chatbot.launch

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotRemoteDataSource

class ChatbotRepositoryHolder(
    val chatbotRepository: ChatbotRemoteDataSource,
)
