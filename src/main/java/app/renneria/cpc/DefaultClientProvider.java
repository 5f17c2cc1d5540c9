package app.renneria.cpc;

public final class DefaultClientProvider implements I8.a_2 {
    @Override
    public final Object invoke() {
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        builder.baseUrl(CpcEndpoints.BASE_URL);
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        builder.client((okhttp3.OkHttpClient) ServiceProviders.INSTANCE.getApiServiceFactory().getValue());
        return builder.build();
    }
}
