package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Gson serializer for [ChatbotApiService.NodeInput] that serializes each
 * value with its runtime class, so the fields of the concrete subtype are
 * written.
 */
internal class NodeInputSerializer : JsonSerializer<ChatbotApiService.NodeInput> {
    override fun serialize(
        src: ChatbotApiService.NodeInput,
        typeOfSrc: Type,
        context: JsonSerializationContext,
    ): JsonElement {
        // Passing typeOfSrc would serialize with the declared type and drop subtype fields, so the
        // runtime class is used.
        val clazz = src::class.java
        return context.serialize(src, clazz)
    }
}
