package app.di2;

import E9.F_2;
import app.chatbot.ChatbotDataApi;
import app.chatbot.ChatbotNetworkConfig;
import app.function.MonitoringNotificationPlanExecutor;
import app.function.RegistrationClient;
import app.monitoring.notification.NotificationStore;

/** Supplies the monitoring notification plan executor (kind 0) or the chatbot API service. */
public final class ProviderSwitch implements I8.a_2 {
    public final int kind;

    public ProviderSwitch(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Only kind 0 is special; every other value, negative ones included, builds the chatbot
        // API.
        switch (kind) {
        case 0 -> {
            // Both stores are fetched from ServiceLocator on every call and cast; a store of
            // another type throws ClassCastException here.
            return new MonitoringNotificationPlanExecutor(
                    (RegistrationClient) ServiceLocator.settingsStore.getValue(),
                    (NotificationStore) ServiceLocator.appInfoStore.getValue());
        }
        default -> {
            // A fresh builder on each call, fed from ChatbotNetworkConfig, so each invocation
            // returns a new ChatbotDataApi.
            F_2.b_2 builder = new F_2.b_2();
            builder.b(ChatbotNetworkConfig.baseUrl);
            builder.d(ChatbotNetworkConfig.httpClient);
            builder.a(F9.a_2.c());
            return (ChatbotDataApi) builder.c().b(ChatbotDataApi.class);
        }
        }
    }
}
