package androidx.sqlite.db.framework;


import app.renneria.cpc.ServiceProviders;
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaApiService;
import retrofit2.Retrofit;
import kotlin.jvm.functions.Function0;

/**
 * The service of ServiceProviders (kind 1, the only kind built): a RenneRiaApiService on the
 * Retrofit that ServiceProviders.retrofit builds.
 */
public final class RenneRiaApiServiceInitializer implements Function0<Object> {
    public final int kind;

    public RenneRiaApiServiceInitializer(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return ((Retrofit) ServiceProviders.INSTANCE.getRetrofit().getValue()).create(RenneRiaApiService.class);
    }
}
