/*
 * Builds a Gson with custom type adapters for the ChatbotApiService ScenarioResponse,
 * ScenarioExecutionResponse and NodeInput types, so those types don't go through Gson's default
 * reflective mapping.
 */
package app.chatbot;

import com.google.gson.GsonBuilder;
import kotlin.jvm.functions.Function0;

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService;
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.NodeInputSerializer;
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ScenarioExecutionResponseDeserializer;
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ScenarioResponseDeserializer;

public final class GsonBuilderFactory implements Function0 {

    @Override
    public final Object invoke() {
        // Each call starts a new builder, so every invocation returns an independent Gson
        // instance.
        GsonBuilder gsonBuilder = new GsonBuilder();
        // These registrations must come before create(), or the adapters would not reach the
        // built Gson.
        gsonBuilder.registerTypeAdapter(ChatbotApiService.ScenarioResponse.class, new ScenarioResponseDeserializer());
        gsonBuilder.registerTypeAdapter(ChatbotApiService.ScenarioExecutionResponse.class, new ScenarioExecutionResponseDeserializer());
        gsonBuilder.registerTypeAdapter(ChatbotApiService.NodeInput.class, new NodeInputSerializer());
        return gsonBuilder.create();
    }
}
