package app.renneria.cpc;

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CelEligibilityCheckApiService;
import kotlin.jvm.functions.Function0;

public final class CelEligibilityServiceProvider implements Function0<Object> {
    public final int classId;

    public CelEligibilityServiceProvider(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke() {
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        builder.baseUrl(CelEligibilityEndpoints.BASE_URL);
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        builder.client((okhttp3.OkHttpClient) ServiceLocator.INSTANCE.getCpcOkHttpClient().getValue());
        return (CelEligibilityCheckApiService) builder.build().create(CelEligibilityCheckApiService.class);
    }
}
