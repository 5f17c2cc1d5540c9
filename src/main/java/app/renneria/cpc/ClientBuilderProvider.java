package app.renneria.cpc;

public final class ClientBuilderProvider implements I8.a_2 {
    public final int classId;

    public ClientBuilderProvider(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke() {
        switch (this.classId) {
            case 0: {
                E9.F_2.b_2 builder = new E9.F_2.b_2();
                builder.b(CpcEndpoints.BASE_URL);
                builder.a(F9.a_2.c());
                builder.d((o9.w_2) CpcLazyServices.cpcAccountStore.getValue());
                return builder.c();
            }
            case 1:
                return u8.E_2.a;
            default:
                return u8.E_2.a;
        }
    }
}
