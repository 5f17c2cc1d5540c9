package app.renneria.cpc;

public final class HttpRequestProvider implements I8.a_2 {
    @Override
    public final Object invoke() {
        return new okhttp3.logging.HttpLoggingInterceptor();
    }
}
