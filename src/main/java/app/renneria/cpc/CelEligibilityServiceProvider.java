package app.renneria.cpc;

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CelEligibilityCheckApiService;

public final class CelEligibilityServiceProvider implements I8.a_2 {
    public final int classId;

    public CelEligibilityServiceProvider(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke() {
        int i = this.classId;
        if (i != 0) {
            return k9.s_2.b;
        }
        E9.F_2.b_2 builder = new E9.F_2.b_2();
        builder.b(CelEligibilityEndpoints.BASE_URL);
        builder.a(F9.a_2.c());
        builder.d((o9.w_2) ServiceLocator.cpcApiSettings.getValue());
        return (CelEligibilityCheckApiService) builder.c().b(CelEligibilityCheckApiService.class);
    }
}
