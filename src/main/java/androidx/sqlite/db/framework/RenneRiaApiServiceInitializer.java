package androidx.sqlite.db.framework;

import I8.a_2;

import app.renneria.cpc.ServiceProviders;
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaApiService;
import retrofit2.Retrofit;

/**
 * The service of ServiceProviders (kind 1, the only kind built): a RenneRiaApiService on the
 * Retrofit that ServiceProviders.httpClient builds.
 */
public final class RenneRiaApiServiceInitializer implements a_2 {
    public final int kind;

    public RenneRiaApiServiceInitializer(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return ((Retrofit) ServiceProviders.INSTANCE.getHttpClient().getValue()).create(RenneRiaApiService.class);
    }
}
