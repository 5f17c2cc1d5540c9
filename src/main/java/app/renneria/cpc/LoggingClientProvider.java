package app.renneria.cpc;

import kotlin.jvm.functions.Function0;

public final class LoggingClientProvider implements Function0<Object> {
    @Override
    public final Object invoke() {
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        builder.baseUrl(AuthConstants.INSTANCE.getBaseUrl());
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        builder.client((okhttp3.OkHttpClient) RenneRiaServiceLocator.INSTANCE.getShortTimeoutOkHttpClientLazy().getValue());
        return builder.build();
    }
}
