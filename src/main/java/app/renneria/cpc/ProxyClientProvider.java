package app.renneria.cpc;

public final class ProxyClientProvider implements I8.a_2 {
    @Override
    public final Object invoke() {
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        builder.baseUrl(ApiEndpoints.BASE_URL);
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        builder.client((okhttp3.OkHttpClient) CpcModule.httpClient.getValue());
        return builder.build();
    }
}
