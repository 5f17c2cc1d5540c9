package app.renneria.cpc;

public final class CachedValueProvider implements I8.a_2 {
    public final kotlin.Lazy clientLazy;

    public CachedValueProvider(kotlin.Lazy clientLazy) {
        this.clientLazy = clientLazy;
    }

    @Override
    public final Object invoke() {
        kotlin.Lazy lazy = this.clientLazy;
        E9.F_2.b_2 builder = new E9.F_2.b_2();
        builder.b(ContentEndpoints.BASE_URL);
        builder.a(F9.a_2.c());
        builder.d((o9.w_2) lazy.getValue());
        return builder.c();
    }
}
