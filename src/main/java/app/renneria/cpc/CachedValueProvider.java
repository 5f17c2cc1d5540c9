package app.renneria.cpc;

import kotlin.jvm.functions.Function0;

public final class CachedValueProvider implements Function0<Object> {
    public final kotlin.Lazy clientLazy;

    public CachedValueProvider(kotlin.Lazy clientLazy) {
        this.clientLazy = clientLazy;
    }

    @Override
    public final Object invoke() {
        kotlin.Lazy lazy = this.clientLazy;
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        builder.baseUrl(ContentEndpoints.BASE_URL);
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        builder.client((okhttp3.OkHttpClient) lazy.getValue());
        return builder.build();
    }
}
