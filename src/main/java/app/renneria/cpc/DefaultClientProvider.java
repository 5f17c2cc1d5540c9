package app.renneria.cpc;

import kotlin.jvm.functions.Function0;

public final class DefaultClientProvider implements Function0<Object> {
    @Override
    public final Object invoke() {
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        builder.baseUrl(CpcEndpoints.BASE_URL);
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        builder.client((okhttp3.OkHttpClient) ServiceProviders.INSTANCE.getOkHttpClient().getValue());
        return builder.build();
    }
}
