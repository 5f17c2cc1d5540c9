package app.config;

import E9.F_2;
import app.ui.handlers.CpcNavigationDetailKey;
import supplier.n0_2;
import o9.w_2;
import u8.E_2;

import java.lang.annotation.Annotation;

public final class ConfigSupplier implements I8.a_2 {
    public final int index;

    public ConfigSupplier(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // index 0 builds from the ApiConfig URL and client, 1 returns the n0_2 for the navigation
        // detail route, and any other index returns E_2.a.
        switch (this.index) {
            case 0:
                F_2.b_2 builder = new F_2.b_2();
                builder.b(ApiConfig.baseUrl);
                builder.a(F9.a_2.c());
                w_2 client = (w_2) ApiConfig.defaultService.getValue();
                builder.d(client);
                return builder.c();
            case 1:
                return new n0_2<>("jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.Route.CpcNavigationDetail", CpcNavigationDetailKey.INSTANCE, new Annotation[0]);
            default:
                return E_2.a;
        }
    }
}
