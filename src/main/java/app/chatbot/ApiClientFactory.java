/*
 * Builds a Retrofit client on each invoke(). It takes the base URL from ChatbotServiceConfig and
 * the values of ChatbotModule.dataSourceLazy and cacheLazy, cast to Gson and OkHttpClient, and
 * returns the built Retrofit as an Object.
 */
package app.chatbot;

import com.google.gson.Gson;
import kotlin.jvm.functions.Function0;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotModule;

public final class ApiClientFactory implements Function0 {

    @Override
    public final Object invoke() {
        String serviceUrl = ChatbotServiceConfig.INSTANCE.getServiceUrl();
        
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(serviceUrl);
        Gson gson = (Gson) ChatbotModule.dataSourceLazy.getValue();
        
        // A null Gson stops the build here with a named NullPointerException, before it can reach
        // GsonConverterFactory.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        builder.client((OkHttpClient) ChatbotModule.cacheLazy.getValue());
        
        return builder.build();
    }
}
