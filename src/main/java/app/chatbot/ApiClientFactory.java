package app.chatbot;

import app.gson.Gson;
import app.kotlin.functions.Function0;
import app.retrofit.ServiceBuilder;
import httpclient.HttpClient;
import json.GsonConverterFactory;

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotModule;

/**
 * Builds the chatbot service client from the configured base URL, the shared lazy Gson and the
 * shared HTTP client.
 */
public final class ApiClientFactory implements Function0 {

    @Override
    public final Object invoke() {
        String serviceUrl = ChatbotServiceConfig.serviceUrl;
        
        ServiceBuilder.Builder builder = new ServiceBuilder.Builder();
        builder.baseUrl(serviceUrl);
        Gson gson = (Gson) ChatbotModule.dataSourceLazy.getValue();
        
        // Fails with a clear message before a null Gson reaches the converter factory.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        
        builder.addConverterFactory(new GsonConverterFactory(gson));
        builder.client((HttpClient) ChatbotModule.cacheLazy.getValue());
        
        return builder.build();
    }
}
