/*
 * Acts as a factory chosen by kind, and every invoke call builds a new object without caching.
 * Kind 0 builds a MonitoringNotificationPlanExecutor from the values held by
 * ServiceLocator.settingsStore and ServiceLocator.appInfoStore. Every other kind builds a Retrofit
 * ChatbotDataApi.
 */
package app.di2;

import app.chatbot.ChatbotDataApi;
import app.chatbot.ChatbotNetworkConfig;
import app.function.MonitoringNotificationPlanExecutor;
import app.function.RegistrationClient;
import app.monitoring.notification.NotificationStore;
import kotlin.jvm.functions.Function0;

/** Supplies the monitoring notification plan executor (kind 0) or the chatbot API service. */
public final class ProviderSwitch implements Function0<Object> {
    public final int kind;

    public ProviderSwitch(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
        case 0 -> {
            return new MonitoringNotificationPlanExecutor(
                    (RegistrationClient) ServiceLocator.settingsStore.getValue(),
                    (NotificationStore) ServiceLocator.appInfoStore.getValue());
        }
        default -> {
            // Uses ChatbotNetworkConfig's base URL and HTTP client, with a Gson converter so
            // request and response bodies are mapped to and from JSON.
            retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
            builder.baseUrl(ChatbotNetworkConfig.baseUrl);
            builder.client(ChatbotNetworkConfig.httpClient);
            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
            return (ChatbotDataApi) builder.build().create(ChatbotDataApi.class);
        }
        }
    }
}
