package app.renneria.cpc;

import kotlin.jvm.functions.Function0;

public final class ClientBuilderProvider implements Function0<Object> {
    public final int classId;

    public ClientBuilderProvider(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke() {
        switch (this.classId) {
            case 0: {
                retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
                builder.baseUrl(CpcConfig.INSTANCE.getApiBaseUrl());
                builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
                builder.client((okhttp3.OkHttpClient) CpcLazyServices.INSTANCE.getCpcShortTimeoutOkHttpClient().getValue());
                return builder.build();
            }
            case 1:
                return kotlin.Unit.INSTANCE;
            default:
                return kotlin.Unit.INSTANCE;
        }
    }
}
