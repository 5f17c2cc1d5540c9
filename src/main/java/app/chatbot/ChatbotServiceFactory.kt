/*
 * Produces one of two objects, chosen by kind: 0 gives a ChatbotApiService built from
 * ChatbotModule's Retrofit, and any other value gives an ObjectSerializer for the ChatbotMain
 * object. Callers cast the Any? result themselves. The file-level suppression lets it call the
 * library-internal ObjectSerializer constructor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.chatbot

import app.ui.handlers.ChatbotMain
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotModule
import kotlinx.serialization.internal.ObjectSerializer
import retrofit2.Retrofit

internal class ChatbotServiceFactory(private val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> (ChatbotModule.retrofitLazy.value as Retrofit).create(ChatbotApiService::class.java)
            else -> ObjectSerializer(
                "jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ChatbotDestination.ChatbotMain",
                ChatbotMain,
                emptyArray<Annotation>()
            )
        }
    }
}
