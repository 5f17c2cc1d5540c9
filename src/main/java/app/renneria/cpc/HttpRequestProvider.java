package app.renneria.cpc;

public final class HttpRequestProvider implements I8.a_2 {
    @Override
    public final Object invoke() {
        return new A9.a_2(0);
    }
}
