package app.chatbot

import supplier.n0_2
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotModule
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ChatbotDestination

/**
 * Kind 0 creates ChatbotApiService from the shared lazy Retrofit instance. Any other kind returns
 * the ChatbotMain destination entry with no annotations.
 */
internal class ChatbotServiceFactory(private val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> ChatbotModule.retrofitLazy.value.b(ChatbotApiService::class.java)
            else -> n0_2(
                "jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ChatbotDestination.ChatbotMain",
                ChatbotDestination.ChatbotMain,
                emptyArray<Annotation>()
            )
        }
    }
}
