package app.renneria.cpc;

public final class LoggingClientProvider implements I8.a_2 {
    @Override
    public final Object invoke() {
        E9.F_2.b_2 builder = new E9.F_2.b_2();
        builder.b(ApiEndpoints.BASE_URL);
        builder.a(F9.a_2.c());
        builder.d((o9.w_2) IdServiceLocator.preferencesLazy.getValue());
        return builder.c();
    }
}
